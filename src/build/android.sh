#!/usr/bin/env bash
# Android build step for Maven (run by exec-maven-plugin in generate-sources).
#  1. unpacks the AARs that maven-dependency-plugin copied to <build>/aar/{main,test}/*.aar (those
#     that still use android.support jetified first), patches their res/ for aapt v1, extracts
#     classes.jar + libs/*.jar into <build>/classes (main) resp. <build>/test-classes (test);
#  2. aapt v1: a resources-only APK + R.java for the manifest package; every other package that
#     needs an R (arg 3, and each AAR with a non-empty R.txt) gets a small R whose nested classes
#     extend the app's (same ids);
#  3. writes Robolectric's com/android/tools/test_config.properties into <build>/test-classes.
# usage: android.sh <project basedir> <project build dir> [extra packages, colon separated]
set -euo pipefail
base=$1; out=$2; extra=${3:-}
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
fi

# aapt v1 (Debian 10.0.0, framework-res API 29) can't read some things AGP/aapt2 put into AARs:
#  - res dirs for API >= 30 (values-v31, color-v31...): use API-30+ framework attrs/colors -> dropped
#  - values: <id name="x"/>                       -> <item type="id" name="x"/>
#  - values: <attr format="f" name="android:x"/>  (framework attr re-declared in a styleable) -> drop format
#  - values: <attr name="android:lStar"/>         (API 31; core >= 1.7) -> dropped (R field re-added below)
#  - values: <dimen name="x">30%</dimen>          -> <item type="dimen" format="fraction">
#  - layouts etc.: "@id/x" used before the "@+id/x" that declares it  -> "@+id/x"
#  - <macro> (material >= 1.7)                    -> inlined
fix_res_for_aapt1() {
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;
    s{<attr name="android:lStar"\s*/>}{}g;
    s{<dimen name="([^"]*)">([0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  # <macro name="m">value</macro>: inline every @macro/m (nested ones too), drop the definitions
  find "$1" -name '*.xml' -print0 | xargs -0 -r perl -e '
    my (%m, %txt);
    for my $f (@ARGV) { open my $h, "<", $f or die; local $/; $txt{$f} = <$h>;
      $m{$1} = $2 while $txt{$f} =~ m{<macro name="([^"]+)">(.*?)</macro>}gs; }
    exit 0 unless %m;
    for (1..5) { s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge for values %m }
    for my $f (@ARGV) { my $t = $txt{$f};
      $t =~ s{\s*<macro name="[^"]+">.*?</macro>}{}gs; $t =~ s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge;
      if ($t ne $txt{$f}) { open my $h, ">", $f or die; print $h $t; close $h } }'
}

# unzip is much faster than 'jar xf' (JVM start per archive: ~30 s for 35 AARs)
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi

unpack() { # $1 = dir with *.aar, $2 = classes output dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    src=$aar; if [ -f "$jet/${aar##*/}" ]; then src=$jet/${aar##*/}; fi   # jetified copy, see below
    if [ ! -d "$d" ] || [ "$src" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; x "$src" "$d"
      if [ -d "$d/res" ]; then fix_res_for_aapt1 "$d/res"; fi
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then x "$j" "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
# AARs whose classes still use android.support (SmartRefreshLayout 2.x kernel, ARouter): Jetifier's
# processor (jars copied to <build>/jetifier by maven-dependency-plugin) writes androidx copies to
# <build>/jetified, which unpack takes instead; redone only when the AAR is newer than its copy.
jet=$out/jetified
pairs=()
for aar in "$out"/aar/main/io.github.scwang90.refresh-layout-kernel-*.aar "$out"/aar/main/com.alibaba.arouter-api-*.aar; do
  [ -e "$aar" ] || continue
  if [ ! -f "$jet/${aar##*/}" ] || [ "$aar" -nt "$jet/${aar##*/}" ]; then pairs+=("$aar" "$jet/${aar##*/}"); fi
done
if [ ${#pairs[@]} -gt 0 ]; then
  mkdir -p "$jet"
  java -cp "$(printf '%s:' "$out"/jetifier/*.jar)" "$base/src/build/Jetify.java" "${pairs[@]}"
fi
unpack "$out/aar/main" "$out/classes"
unpack "$out/aar/test" "$out/test-classes"

manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
apk=$out/app-res.apk
rm -rf "$gen"; mkdir -p "$gen"

args=(-S "$base/src/main/res")          # app res first: the leftmost -S wins
pkgs=()
for d in "$out"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then             # library with resources -> its code uses <its package>.R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
if [ -n "$extra" ]; then IFS=: read -r -a more <<<"$extra"; pkgs+=("${more[@]}"); fi
# No --extra-packages: it would write a full copy of R.java (~36k lines here) per package (27 here,
# 53 MB of source, +14 s javac). Instead the other packages get an R whose nested classes extend the
# app's: same ids; javac and the JVM resolve inherited static fields (constants stay constants).
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$fw" -J "$gen" -F "$apk" \
  "${args[@]}"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
app_r=$gen/${app_pkg//.//}/R.java
sed -i 's/public static final class \([A-Za-z_]*\) {/public static class \1 {/' "$app_r"
# android:lStar (API 31, core >= 1.7) was dropped from ColorStateListItem: keep the R field core reads
if grep -q 'ColorStateListItem_lStar' "$app_r" && ! grep -q 'ColorStateListItem_android_lStar' "$app_r"; then
  sed -i 's/^\( *\)public static final int ColorStateListItem_lStar *= *\(.*\)$/&\n\1public static final int ColorStateListItem_android_lStar = \2/' "$app_r"
fi
types=$(sed -n 's/^    public static class \([A-Za-z_]*\) {/\1/p' "$app_r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app_pkg" ] && continue
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done
extra_pkgs=$(IFS=:; echo "${pkgs[*]}")
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_pkg
PROPS
echo "android.sh: $apk; R.java for $app_pkg:$extra_pkgs"
