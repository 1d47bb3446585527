/*
 * Displays a web page inside the app, with the address taken either from an Intent extra or from a
 * notice left in DataSession, chosen by the "webType" extra. initParams fills url, and callFunc
 * sets a loading title and calls initWebView, which installs the client and loads url, so initUI
 * and initParams have to run before it. The back key and the title arrow both step back through
 * page history and close the activity only when no history is left. Downloads and some failed
 * loads are handed to outside apps.
 */
package com.evdeto.jlpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.entity.PushMsg;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

/**
  * 公共WebView
  */
public class PublicWebViewActivity extends MyBaseActivity implements DownloadListener {
	private ImageView titlelayout_back;
	private TextView titlelayout_title;
	private WebView webView;

	private String url;
	/**
	 * Defaults to 1 when the Intent carries no "webType"; any value other than 1 or 2 leaves url
	 * null.
	 */
	private int webType = 1;
	private PushMsg pushMsg;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_webview);
		MyApplication.getInstance().addActivity(this);

	}

	@Override
	public void initUI() {
		webView = (WebView) findViewById(R.id.webView);
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		webView.setDownloadListener(PublicWebViewActivity.this);

	}


	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);

	}


	@Override
	public void initParams() {
		webType = getIntent().getIntExtra("webType", 1);

		switch (webType) {
			case 1:
				url = getIntent().getStringExtra("URL");
				break;
			case 2:
				pushMsg=null;
				pushMsg = (PushMsg) DataSession.get("notice");
				// A notice missing from the session leaves url null; otherwise the notice's
				// message text is used as the address.
				url = pushMsg != null ? pushMsg.getMessageText() : null;
				break;
			default:
				break;
		}

	}

	// 具体数据执行
	@Override
	public void callFunc() {

		titlelayout_title.setText("正在加载页面...");

		initWebView();

	}

	// 处理返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; held-key repeats go to the default super handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Utils.closeActivity(this, 0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 标题栏返回按钮事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlelayout_back:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					Utils.closeActivity(this, 0);
				}
				break;
			default:
				break;
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.getSettings().setDomStorageEnabled(true);// 打开本地缓存提供JS调用
		webView.getSettings().setJavaScriptEnabled(true);// 设置Web视图支持JS脚本执行
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Every link is loaded in this same WebView instead of being passed to another
				// app.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// Type 1 pages are titled from the page itself; type 2 pages use the notice's
				// message type, or a fixed fallback when no notice was found.
				switch (webType) {
					case 1:
						titlelayout_title.setText(webView.getTitle());
						break;
					case 2:
						if (pushMsg != null) {
							titlelayout_title.setText(pushMsg.getMessageType());
						}else {
							titlelayout_title.setText("通知");
						}
						break;

					default:
						break;
				}

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				boolean fromMainFrame = request.isForMainFrame();
				Utils.LogEShow("onReceivedError1 url", view.toString());
				Utils.LogEShow("onReceivedError1 url", view.getUrl());
				Utils.LogEShow("onReceivedError1 url", error.toString());
				Utils.LogEShow("onReceivedError1 url", request.toString());

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Utils.LogEShow("onReceivedError2 url", view.toString());
				Utils.LogEShow("onReceivedError2 url", view.getOriginalUrl());
				Utils.LogEShow("onReceivedError2 url", errorCode);
				Utils.LogEShow("onReceivedError2 url", description);
				Utils.LogEShow("onReceivedError2 url", failingUrl);

				// 失败地址带有pname参数时, 跳转应用市场或交给外部浏览器打开
				String[] urlinfo = failingUrl.split("&");
				for (int i = 0; i < urlinfo.length; i++) {
					if (urlinfo[i].startsWith("pname")) {
						String pname = urlinfo[i].substring(6, urlinfo[i].length());
						// When Utils.isQqdownloaderExist is true, Utils.goToMarket receives the
						// package name; otherwise the original page URL goes to any app that
						// handles ACTION_VIEW.
						if (Utils.isQqdownloaderExist(mContext)) {
							Utils.goToMarket(mContext,pname);
						} else {
							Uri uri = Uri.parse(view.getOriginalUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						break;
					}
				}
				// Steps back off the failed page whenever history allows, whether or not a pname
				// was found.
				if (webView.canGoBack()) {
					webView.goBack();
				}

			}

		});

		webView.loadUrl(url);

	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Downloads are not handled in the WebView; the URL goes to whatever app answers
		// ACTION_VIEW.
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}


}
