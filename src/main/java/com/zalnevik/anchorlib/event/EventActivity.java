package com.zalnevik.anchorlib.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.utility.SB_DLog;

import java.io.Serializable;

/**
 * The event page: the home URL in a WebView, with a progress bar while a page loads.
 */
public class EventActivity extends Activity {
	static final String TAG = "EventActivity";

	/**
	 * Set when the page should be loaded again from the home URL the next time it is shown (for
	 * instance after a login).
	 */
	public static boolean needRefreshPage = false;

	public static CustomData createCustomData() { return new CustomData(); }

	public static class CustomData implements Serializable {
		public int resid_layoutEvent;
		public int resdid_weview;
		public int resid_progressWeb;
		public String url_home;
		public boolean useWideMode;

		private CustomData() {}
	}

	private CustomData customData;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, which setContentView below
		// does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The layout ids and home URL come in the "customData" extra. Without them the screen
		// closes at once.
		customData = (CustomData) getIntent().getSerializableExtra("customData");
		if (customData == null) {
			// checkDebuggable is called here so the error is logged even if the flag hasn't been
			// set yet.
			SB_DLog.checkDebuggable(this);
			SB_DLog.e(TAG, "customData is null. activity shutdown.....\ncheck custom data");
			finish();
			return;
		}
		setContentView(customData.resid_layoutEvent);

		final ProgressBar progress = (ProgressBar) findViewById(customData.resid_progressWeb);
		webView = (WebView) findViewById(customData.resdid_weview);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(customData.useWideMode);
		settings.setLoadWithOverviewMode(customData.useWideMode);

		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// The bar shows only while a page loads, and progress 100 hides it.
				progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		// Cleared before the first load so that the onResume right after onCreate does not load
		// the page a second time.
		needRefreshPage = false;
		webView.loadUrl(customData.url_home);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// webView is null when onCreate ended early because customData was missing.
		if (webView != null && needRefreshPage) {
			needRefreshPage = false;
			webView.loadUrl(customData.url_home);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the parent activity instead of closing this one.
		getParent().onBackPressed();
	}
}
