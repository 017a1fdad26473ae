package com.example.threelibrary.Music;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aria reads a download's length from the reply headers under the exact name "Content-Length". On a device
 * HttpURLConnection's header map ignores case; the JVM's keeps the server's spelling (the local server writes
 * "Content-length"). This hands Aria's own length reader a map that ignores case, as on a device.
 */
@Implements(className = ShadowFileLenAdapter.ADAPTER, isInAndroidSdk = false)
public class ShadowFileLenAdapter {
    static final String ADAPTER = "com.arialyy.aria.http.download.HttpDFileInfoTask$FileLenAdapter";

    @RealObject
    private Object real;

    @Implementation
    protected long handleFileLen(Map<String, List<String>> headers) {
        Map<String, List<String>> anyCase = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.forEach((name, values) -> {
            if (name != null) anyCase.put(name, values);
        });
        return Shadow.directlyOn(real, ADAPTER, "handleFileLen", ClassParameter.from(Map.class, anyCase));
    }
}
