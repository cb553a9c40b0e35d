/*
 * Shows a diet web page for one food type inside a WebView. The page URL is built from a hash of
 * the stored time offset, the type returned by type(), and the weight passed in the intent. A
 * progress dialog opens before loading, and the WebViewClient closes it when a page finishes. Load
 * errors raise a toast and an alert dialog. The back key steps through the WebView history before
 * it closes the screen.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.talriren.entity.MD5Util;

/**
 * 蛋白质
 */
public class RouleiActivity extends Activity {
	private WebView webView;
	private ProgressDialog progressBar;
	private AlertDialog alertDialog;
	private TextView title;
	private String weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinshi);
		Intent in = getIntent();
		// The weight must be read before initWebView, because the URL is built there; a missing
		// extra is concatenated as the text "null".
		weight = in.getStringExtra("weight");
		initWebView();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * While the WebView has history, Back goes to the previous page; otherwise the default
	 * handling closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void initWebView() {
		// This dialog is closed only by onPageFinished, so it stays up until the first page
		// finishes.
		progressBar = ProgressDialog.show(this, null, "加载中…");
		webView = (WebView) this.findViewById(R.id.webview);
		title = (TextView) this.findViewById(R.id.title);
		webView.getSettings().setJavaScriptEnabled(true);
		try {
			// USERTIME holds the server-minus-local offset that WelcomeActivity stores; its hash
			// goes right after DIET_PAGE, followed by the type and weight parameters.
			int userTime = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
			webView.loadUrl(Constant.DIET_PAGE + MD5Util.md5(userTime) + "&type=" + type() + "&weight=" + weight);
		} catch (Exception e) {
			Toast.makeText(this, "您的网络可能出现问题", Toast.LENGTH_SHORT).show();
		}


		alertDialog = new AlertDialog.Builder(this).create();
		webView.setWebViewClient(new MyWebViewClient());

	}

	/** 食物类型: 子类(主食/油脂)换掉它 */
	protected String type() {
		return "protein";
	}

	/**
	 * Loads every clicked URL in the same WebView and returns true, so links never leave the app.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// The isShowing check means only the first finished page dismisses the dialog and
			// reveals the WebView.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
				webView.setVisibility(View.VISIBLE);

			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The single dialog created in initWebView is reused for each error; its OK button
			// only closes it.
			Toast.makeText(RouleiActivity.this, "网页加载出错！", Toast.LENGTH_LONG).show();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
		}
	}

}
