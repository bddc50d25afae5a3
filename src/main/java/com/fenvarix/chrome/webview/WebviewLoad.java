package com.fenvarix.chrome.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.header.Header;

/**
 * Shows the page at the "url" extra under a header titled with the "title" extra; links open in
 * the same view.
 */
public class WebviewLoad extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewload);

		Header header = (Header) findViewById(R.id.header);
		// The header title comes from the "title" extra of the starting intent.
		header.setActivityAndTitle(this, getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links in this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// The "url" extra is loaded exactly as the caller passed it.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
