/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled, keeping
 * each followed link inside the same view and tracking load progress in a bar. If the extra is
 * missing or empty, the screen shows an error toast and closes.
 */
package com.ixletro.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.evroMex.countdownWidget.election2012.republican.R;

public class WebWithAdsActivity extends Activity {

	private static final String CLASS_TAG = "WebWithAds";

	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);

		mProgressBar = (ProgressBar) findViewById(R.id.pweb_progress);

		mWebView = (WebView) findViewById(R.id.pweb_webview);
		setWebviewSettings(mWebView);
		openUrlFromIntent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Web Page View");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void openUrlFromIntent() {
		String uri = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uri = extras.getString("url");

		}
		// An empty string is treated the same as a missing extra.
		if (uri != null && uri.length() > 0 && mWebView != null) {
			mWebView.loadUrl(uri);
		} else {
			Toast.makeText(this, "There was an error opening the page.",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	private void setWebviewSettings(WebView view) {
		WebSettings settings = view.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setPluginsEnabled(false);
		settings.setSupportMultipleWindows(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(false);
		view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation in this view instead
				// of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		view.setWebChromeClient(new CustomWebClient());

	}

	private class CustomWebClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (mProgressBar != null) {
				mProgressBar.setProgress(newProgress);
				// The bar hides at 100, which means loading is complete, and any lower value shows
				// it again, so each new page load brings it back.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}

		}

	}

}
