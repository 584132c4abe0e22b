/*
 * Shows a web page inside the app. initializedData reads the title, the address and a client type
 * from the launching intent. initWidget builds the title bar and a WebView with JavaScript and
 * zoom turned on. initWidget must run before initializedData, because the views it assigns are
 * used there. The progress bar appears when a page starts and hides when it finishes; with the
 * chrome client type it also follows load progress. Back steps through the WebView's history
 * before leaving, and onDestroy releases the WebView.
 */
package com.beltanex.njmu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.beltanex.android.framework.constant.StringConstant;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 网页浏览界面：标题取titleName，打开httpUrl；clientType为chrom时由WebChromeClient报告加载进度
 */
public class WebViewActivity extends BaseActivity {

	private TitleBar titleBar;
	private ProgressBar progressBar;
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		progressBar = (ProgressBar) findViewById(R.id.pb_download_progress);
		webView = (WebView) findViewById(R.id.wv_web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initializedData() {
		Intent intent = getIntent();
		String titleName = intent.getStringExtra(StringConstant.LOAD_WEBVIEW_CLIENT_TITLE);
		String httpUrl = intent.getStringExtra(StringConstant.LOAD_WEBVIEW_CLIENT_HTTPURL);
		String clientType = intent.getStringExtra(StringConstant.LOAD_WEBVIEW_CLIENT_TYPE);
		titleBar.setTitleName(titleName);
		// With any other or missing type no chrome client is set, so the bar only appears and
		// disappears with page start and finish and never shows a percentage.
		if (StringConstant.WebViewClientType.CHROM_CLIENT.equals(clientType)) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
					// Example: progress 40 keeps the bar visible at 40, and 100 hides it, matching
					// what onPageFinished does.
					progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			});
		}
		// 办公邮箱的地址可能为空
		if (StringUtil.notEmpty(httpUrl)) {
			webView.loadUrl(httpUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回到上一个页面
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy; the WebView must not be touched after this call.
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * Nothing on this screen goes through the message handlers; the page loads inside the WebView.
	 */
	@Override
	protected void onSuccessMessage(Message msg) {
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}
}
