/*
 * Hosts an HTML5 game in a WebView, loading either an already unpacked local copy or one it first
 * downloads and unzips. onCreateView reads the arguments once and decides between the local and
 * download paths. It then configures the WebView with a JavaScript bridge and request headers, and
 * starts either the page load or the download. The download listener updates the percentage text,
 * unzips into a directory named by game version and loads its index.html. Lifecycle callbacks
 * forward resume, pause and permission results to the WebView, the bridge's controller and the
 * permission helper, while callJs pushes events into the page.
 */
package com.dalraria.gamelibrary.fragment;

import gamebox.sdk.core.util.JsBridge;
import gamebox.sdk.core.util.GamePaths;
import gamebox.sdk.core.util.LogUtil;
import gamebox.sdk.core.media.PermissionHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dalraria.gamelibrary.GameBoxImpl;
import com.dalraria.gamelibrary.R;
import com.dalraria.gamelibrary.entity.GameInfoData;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameFragment extends BaseFragment {

	public WebView webView;
	public ProgressBar progressBar;
	public FrameLayout bannerContainer;
	public RelativeLayout loadingContent;
	public ImageView loadingBg;
	public ImageView closeImg;
	public TextView progressText;
	public FrameLayout splashLayout;

	public String gameDirName = "";
	public String gameUrl = "";

	/**
	 * Set by readArguments for an existing copy, or by the download's completed callback once the
	 * unpacked index.html is found.
	 */
	public String localPath = "";//解压后的目录

	public String bgColor;
	/**
	 * Set by shouldOverrideUrlLoading when a navigation starts before the current page is ready;
	 * the next onPageFinished consumes and clears it.
	 */
	public boolean pageFinished = false;
	/**
	 * Consumed by the next onResume, which then skips the enter_hall notification once.
	 */
	public boolean skipResume = false;//跳过下一次 resume
	public boolean pageReady = true;//游戏页面是否准备就绪
	public boolean keepActivityOnError = false;//加载游戏失败时，是否保留游戏界面

	/**
	 * 1 when shouldDownload finds no local index.html for this version, else 0; onCreateView
	 * branches on it.
	 */
	public int needsDownload = 0;//需要下载
	public int gameId;
	public int gameVersion;
	public SharedPreferences prefs;
	public PermissionHelper permissionHelper;

	public JsBridge jsBridge;
	public Gson gson = new Gson();//json工具
	public Map<String, String> headers = new HashMap<>();
	public View rootView;
	public boolean autoLoad = false;
	/**
	 * Id returned by the download task's start(); a nonzero value tells onDestroy that there is a
	 * task to pause.
	 */
	private int downloadTaskId;

	/**
	 * readArguments reads the parcelable back under the same "gameInfoData" key, so a fragment
	 * built without this factory has no arguments to read.
	 */
	public static GameFragment newInstance(GameInfoData gameInfoData){
		GameFragment gameFragment = new GameFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("gameInfoData",gameInfoData);
		gameFragment.setArguments(bundle);
		return gameFragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views and state are built once per instance; if the view is recreated, the cached
		// rootView is reused, so the arguments are not reread and the download does not restart.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.xwz_fragment_game_webview_layout,null);
			webView = rootView.findViewById(R.id.my_web_view);
			progressBar = rootView.findViewById(R.id.progress_bar);
			bannerContainer = rootView.findViewById(R.id.banner_container);
			loadingContent = rootView.findViewById(R.id.loading_content_rl);
			loadingBg = rootView.findViewById(R.id.loading_bg);
			closeImg = rootView.findViewById(R.id.close_img);
			progressText = rootView.findViewById(R.id.progress_tv);
			splashLayout = rootView.findViewById(R.id.splash_fl);

			prefs = getContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);


			// Must run before the branch below, which relies on needsDownload and gameUrl.
			// configureWebView must also run before loadUrl, because it fills the headers map that
			// loadUrl sends.
			readArguments();

			initCloseButton();
			applyBackground();
			configureWebView();

			if (needsDownload == 0) {
				showLoading();
				webView.loadUrl(gameUrl, headers);
			}
			else {
				showProgress();
				progressText.setText("0%");
				downloadGame();
			}

			// The helper is only created on API 21 and above, and every callback is left empty, so
			// its results are not acted on here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (permissionHelper == null) {
					permissionHelper = PermissionHelper.create(this);
					permissionHelper.setCallback(new PermissionHelper.Callback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String s) {

						}

						@Override
						public void onFailure(String s) {

						}

						@Override
						public void onMessage(String s) {

						}

						@Override
						public void onBitmap(Bitmap bitmap, String s) {

						}

						@Override
						public void onFinish() {

						}
					});
				}
			}
		}
		// The cached rootView may still be attached to the previous container; returning it with a
		// parent would make the framework throw IllegalStateException when adding it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}

	public final void initCloseButton() {

		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
	}

	/**
	 * The close button is hidden when keepActivityOnError is set and shown otherwise; in both
	 * cases the loading overlay is removed and its animation stopped.
	 */
	public void showGame() {
		if (keepActivityOnError) {
			closeImg.setVisibility(View.GONE);
		}
		else {
			closeImg.setVisibility(View.VISIBLE);
		}
		loadingContent.setVisibility(View.GONE);
		stopLoadingAnimation();
	}

	public final void readArguments() {

	    Bundle args = getArguments();
		GameInfoData data = args.getParcelable("gameInfoData");
		gameUrl = data.getGameUrl();
		needsDownload = shouldDownload(data) ? 1 : 0;
		gameDirName = data.getGameDirName();
		gameId = data.getGameId();
		gameVersion = data.getGameVersion();
		if (needsDownload == 0) {
			localPath = GamePaths.baseDir + "/" + gameDirName + "/" + gameVersion;
			gameUrl = "file://" + localPath +  "/index.html";
		}

		LogUtil.log("game", "loadUrl==" + gameUrl);

		// Stores the id globally, where onResume of a fragment with gameId 0 later reads it back.
		GameBoxImpl.setGameID(gameId);
		keepActivityOnError = data.isKeepActivityOnError();
	}


	/**
	 * A null or empty bgColor falls back to white; Color.parseColor throws
	 * IllegalArgumentException on a malformed colour string.
	 */
	public void applyBackground() {
		if (TextUtils.isEmpty(bgColor)) {
			bgColor = "#ffffff";
		}
		webView.setBackgroundColor(Color.parseColor(bgColor));
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void configureWebView() {

		//调整WebView的设置
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Database and app cache share one directory under the app's private files dir.
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/webcache";
		webView.getSettings().setDatabasePath(cacheDirPath);
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAppCacheEnabled(true);

		//JsBridge
		jsBridge = new JsBridge(getActivity(), webView, bannerContainer, this);
		webView.addJavascriptInterface(jsBridge, "appMethod");

		webView.setWebChromeClient(new GameWebChromeClient());
		webView.setWebViewClient(new GameWebViewClient());

		// These headers accompany the initial load, the post-download load and every navigation
		// rerouted by shouldOverrideUrlLoading.
		headers.put("fromapp", "WanZhu/"  + "1.0");
		headers.put("sysversion", "Android" + Build.VERSION.RELEASE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a created download task is paused; the WebView is then cleared and destroyed, and
		// the bridge released.
		if (downloadTaskId != 0) {
			FileDownloader.getImpl().pause(downloadTaskId);
		}
		webView.clearCache(true);
		webView.destroy();
		jsBridge.release();
		stopLoadingAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		// When this fragment's gameId is 0, the local variable shadows the field and reads the
		// globally stored id. It reports that id to the page as event enter_hall with code 1001,
		// then resets the global id to 0.
		if (skipResume) {
			skipResume = false;
		}
		else if (gameId == 0) {
			int gameId = GameBoxImpl.getGameID();
			HashMap<String, Object> params = new HashMap<>();
			params.put("code", 1001);
			params.put("gameid", gameId);
			callJs("enter_hall", params);
			GameBoxImpl.setGameID(0);
		}
		jsBridge.getController().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		jsBridge.getController().onPause();
	}

	/**
	 * showLoading and showProgress switch between the animated background and the percentage text,
	 * and only showLoading starts the animation.
	 */
	public final void showLoading() {
		progressText.setVisibility(View.INVISIBLE);
		loadingBg.setVisibility(View.VISIBLE);
		startLoadingAnimation();
	}

	public final void showProgress() {
		progressText.setVisibility(View.VISIBLE);
		loadingBg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Assumes loadingBg's background is an AnimationDrawable, otherwise the cast throws
	 * ClassCastException; it only starts the animation when it is not already running.
	 */
	public final void startLoadingAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingBg.getBackground();
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
	}

	public final void stopLoadingAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingBg.getBackground();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	public final void downloadGame() {
		File externalDir = new File(GamePaths.baseDir + "/" + gameDirName);
		if (!externalDir.exists()) {
			externalDir.mkdirs();
		}

		// The millisecond timestamp names the zip, so repeated downloads do not reuse one file.
		// For gameDirName "g1" the zip goes to baseDir/g1/g1/<time>.zip and unzips into
		// baseDir/g1/g1.
		long time = System.currentTimeMillis();
		String dirName = externalDir.getPath() + "/" + gameDirName;
		String zipPathName = dirName + "/" + time + ".zip";
		String outPathName = externalDir.getPath()  + "/" + gameDirName;

		downloadTaskId = FileDownloader.getImpl().create(gameUrl).setPath(zipPathName).setListener(new FileDownloadListener() {
			@Override
			public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			}

			@Override
			public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
			}

			@Override
			public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// Doubles avoid integer division; 512 of 2048 bytes gives 0.25 * 100 = 25, shown
				// as "25%".
				long progress = Math.round((soFarBytes * 1.0) / totalBytes * 1.0 * 100.0);
				progressText.setText(progress + "%");
			}

			@Override
			public void blockComplete(BaseDownloadTask task) {
			}

			@Override
			public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
			}

			@Override
			public void completed(BaseDownloadTask task) {
				progressText.setText("100%");
				showLoading();
				//解压
				ZipArchive unlockZipUtils = new ZipArchive();
				// The empty string is passed as the archive password.
				unlockZipUtils.unzip(zipPathName, outPathName, "");
				// 将解压出的目录改名为版本号目录
				File oldDir = new File(GamePaths.baseDir + "/" +  gameDirName + "/" + gameDirName);
				String newDirName = GamePaths.baseDir + "/" +  gameDirName + "/" + gameVersion;
				File newDir = new File( newDirName);
				// Example: with version 3, baseDir/g1/g1 is renamed to baseDir/g1/3, the same path
				// shouldDownload checks next time.
				if (oldDir.exists()) {
					oldDir.renameTo(newDir);
				}

				//检查文件夹
				File index = new File(newDirName + "/index.html");
				// Only a present index.html is loaded; otherwise the loading overlay stays
				// visible.
				if (index.exists()) {
					gameUrl = "file://" + newDirName + "/index.html";
					localPath = newDirName;
					webView.loadUrl(gameUrl, headers);
				}
			}

			@Override
			public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			}

			@Override
			public void error(BaseDownloadTask task, Throwable e) {
				// A null throwable is ignored. The message is then tested for "timeout", "404" and
				// "403" in that order, so a message holding both "timeout" and "404" takes the
				// timeout branch. Text stored in prefs overrides the bundled string, and the
				// activity is finished unless keepActivityOnError is set.
				if (e == null){
					return;
				}
				if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("timeout")) {
					String errorStr = prefs.getString("loading_error_tips", getString(R.string.xwz_loading_error_tips));
					Toast.makeText(GameBoxImpl.getApplication(), errorStr, Toast.LENGTH_SHORT).show();
					if (!keepActivityOnError) {
						getActivity().finish();
					}
				}
				else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("404")) {
					String errorStr = prefs.getString("not_found", getString(R.string.xwz_resource_not_found));
					Toast.makeText(GameBoxImpl.getApplication(), errorStr, Toast.LENGTH_SHORT).show();
					if (!keepActivityOnError) {
						getActivity().finish();
					}
				}
				else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("403")) {
					String errorStr = prefs.getString("forbidden", getString(R.string.xwz_resource_forbidden));
					Toast.makeText(GameBoxImpl.getApplication(), errorStr, Toast.LENGTH_SHORT).show();
					if (!keepActivityOnError) {
						getActivity().finish();
					}
				}
				else {
					String errorStr = prefs.getString("loading_error_tips", getString(R.string.xwz_loading_error_tips));
					Toast.makeText(GameBoxImpl.getApplication(), errorStr, Toast.LENGTH_SHORT).show();
					if (!keepActivityOnError) {
						getActivity().finish();
					}
				}
			}

			@Override
			public void warn(BaseDownloadTask task) {
			}
		}).start();
	}

	/**
	 * Builds a javascript: URL that calls natvieCallJs with the event name and JSON, each inside
	 * single quotes. For example, code 1001 and gameid 5 give
	 * javascript:natvieCallJs('enter_hall','{"code":1001,"gameid":5}'), though HashMap key order
	 * may vary.
	 */
	public void callJs(String jsEvent, HashMap params) {
		String jsonParams = gson.toJson(params);
		webView.loadUrl(String.format("javascript:natvieCallJs('%s','%s')", jsEvent, jsonParams));
	}

	public class GameWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    //微信支付
		    if (url.startsWith("https://wx.tenpay.com")) {
		        return  false;
            }
			// These two app schemes are handed to the system as ACTION_VIEW intents. Any failure,
			// such as having no app to handle them, is swallowed, and true stops the WebView from
			// loading them.
			if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			}
			// A navigation that starts while the current page is not ready sets pageFinished. The
			// next onPageFinished then leaves pageReady false and clears the flag.
			if (!pageReady) {
				pageFinished = true;
			}
			pageReady = false;

				//加载游戏地址
			view.loadUrl(url, headers);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageReady = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!pageFinished) {
				pageReady = true;
			}
			if (!pageReady || pageFinished) {
				pageFinished = false;
			}
		}

	}

	public int getGameId() {
		return gameId;
	}

	// 本地没有该版本的 index.html 时需要下载
	public final boolean shouldDownload(GameInfoData data) {
		String subLocalPath = GamePaths.baseDir + "/" +  data.getGameDirName() + "/" + data.getGameVersion();
		File tempIndex = new File(subLocalPath + "/index.html");

		return !tempIndex.exists();
	}

	public class GameWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; below 100 it is made visible again if needed and updated.
			if (newProgress == 100){
				progressBar.setVisibility(View.GONE);
			}else {
				if (progressBar.getVisibility() == View.GONE){
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	public FrameLayout getSplashLayout() {
		return splashLayout;
	}

	public String getLocalPath() {
		return localPath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Activity results reach the helper only when it exists and the device runs API 21 or
		// above.
		if (permissionHelper != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				permissionHelper.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for request code 1024 are not forwarded to the helper; all other codes are.
		if (requestCode != 1024) {
			if (permissionHelper != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
				}
			}
		}
	}

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

	/**
	 * Fragment has no back-press callback, so this runs only when called explicitly, and it
	 * forwards the press to the helper on API 21 and above.
	 */
	public void onBackPressed() {
		if (permissionHelper != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				permissionHelper.onBackPressed();
			}
		}
	}

}
