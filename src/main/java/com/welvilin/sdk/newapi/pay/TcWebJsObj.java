/*
 * Bridges the payment page's scripts to the host activity: one instance is registered as the
 * "android" JavaScript interface, and its annotated methods load URLs, open apps or the browser,
 * show toasts, record order IDs and close the activity. Script calls arrive on a WebView
 * background thread, so the methods that touch views post their work with runOnUiThread. loadUrl,
 * loadAliPayUrl and loadPayUrl show a loading dialog and load into a separate inner WebView; any
 * dismissal of that dialog finishes the activity. initPayJson pushes the PayBean to the page's
 * initPay function.
 */
package com.welvilin.sdk.newapi.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.R;
import com.welvilin.sdk.newapi.bean.PayBean;
import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.utils.ApkUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;

public class TcWebJsObj implements DialogInterface.OnDismissListener {

	private Activity mActivity;
	private WebView mWebView;
	private PayBean mPayBean;
	/**
	 * Loading layout, inflated once and used as the dialog's content.
	 */
	private final View mView;
	/**
	 * Public so TcH5WebFragment.onDestroy can destroy it.
	 */
	public WebView innerWebView;
	/**
	 * Public so TcH5WebFragment.onDestroyView can dismiss it.
	 */
	public final Dialog loadingDialog;
	
	public TcWebJsObj(Activity activity, WebView webView, PayBean payBean) {
		mActivity = activity;
		mWebView = webView;
		mPayBean = payBean;
		mView = LayoutInflater.from(mActivity).inflate(R.layout.tc_dialog_loading, null);

		loadingDialog = new Dialog(mActivity, R.style.tc_game_style_loading_t);
		loadingDialog.setContentView(mView);
		loadingDialog.setOnDismissListener(this);
		// Touching outside does not close the dialog, but the back key still can; every dismissal
		// runs onDismiss and finishes the activity.
		loadingDialog.setCanceledOnTouchOutside(false);
		// Created on the thread running the constructor, the UI thread when called from
		// onCreateView; a WebView must be used on the thread that created it.
		innerWebView = new WebView(mActivity);
		WebSettings settings = innerWebView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Raises the minimum font size by 8 over the current setting: with the default of 8 it
		// becomes 16.
		settings.setMinimumFontSize(settings.getMinimumFontSize()+8);
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		innerWebView.setVerticalScrollbarOverlay(true);
	        
		// Unlike the page WebView's client, this one has no origin split: every non-payment URL
		// stays in the inner WebView.
		this.innerWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				TorviDorSdkLog.d("inner web url:" + url);
				if (url.contains("alipays://") || url.contains("weixin://")) {
					openUri(url);
				} else {
					innerWebView.loadUrl(url);
				}
				return true;
			}
		});
}

	/**
	 * Looks up a resource ID by name and type in the activity's package; getIdentifier returns 0
	 * when nothing matches.
	 */
	private int getResId(String res, String type) {
		return mActivity.getResources().getIdentifier(res
				,type
				, mActivity.getPackageName());
	}

	/**
	 * Navigates the main page WebView itself, whereas loadUrl and its siblings target the inner
	 * WebView.
	 */
	@JavascriptInterface
	public void loadWebViewUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
					mWebView.loadUrl(url);
			}
		});
	}

	/**
	 * Shows the loading dialog first, then loads into the inner WebView, whose client hands
	 * payment-scheme links to openUri.
	 */
	@JavascriptInterface
	public void loadUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				if (innerWebView != null) {
					innerWebView.loadUrl(url);
				}
			}
		});
		
		
		
	}
	
	/**
	 * Same body as loadUrl; it is a separate entry point the page can call.
	 */
	@JavascriptInterface
	public void loadAliPayUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				if (innerWebView != null) {
					innerWebView.loadUrl(url);
				}
			}
		});
		
		
		
	}
	
	/**
	 * Same body as loadUrl and loadAliPayUrl.
	 */
	@JavascriptInterface
	public void loadPayUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				if (innerWebView != null) {
					innerWebView.loadUrl(url);
				}
			}
		});
		
		
		
	}

	@JavascriptInterface
	public void openBrowse(final String url) {
		// A null or empty URL is ignored.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// A VIEW intent with no package lets the system pick the app; if none can handle it,
		// startActivity throws, and the catch only logs.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			TorviDorSdkLog.d("未找到要启动的Activity");
		}
	}

	@JavascriptInterface
	public void openUri(String uri) {

		try {
			// URI_INTENT_SCHEME accepts "intent:" URIs as well as plain schemes. Adding BROWSABLE
			// and clearing component and selector limits the launch to activities that accept
			// browsable links, whatever the URI names.
			Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			mActivity.startActivity(intent);
			// After a successful launch, the activity finishes only when game type is 0 and the
			// platform name is not "ysdk" (case ignored); a parse or launch failure is printed and
			// the activity stays open.
			if (GlobalVariable.sdkPluginParams != null && GlobalVariable.sdkPluginParams.getGameType() == 0
					&& !"ysdk".equalsIgnoreCase(GlobalVariable.sdkPluginParams.getPlatformName())) {
				mActivity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same intent steps as openUri, but it never finishes the activity.
	 */
	private void startAlipayActivity(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Any dismissal, including back key or the fragment's onDestroyView, finishes the host
	 * activity.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	@JavascriptInterface
	public boolean checkApkExist(String packageName) {
		// Result is returned synchronously to the calling script as a boolean.
		return ApkUtils.checkApkInstalled(mActivity, packageName);
	}

	@JavascriptInterface
	public void showToast(final String message) {
		// The Toast is built on the UI thread and centred on screen.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		});

	}

	@JavascriptInterface
	public void openActivity(String uri) {
		// Like openBrowse but without the empty check, and with the same finish rule as openUri;
		// failures are logged with their message.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(uri));
			mActivity.startActivity(intent);
			if(GlobalVariable.sdkPluginParams != null && GlobalVariable.sdkPluginParams.getGameType() == 0){


				TorviDorSdkLog.d(GlobalVariable.sdkPluginParams.getPlatformName());
				if (!"ysdk".equalsIgnoreCase(GlobalVariable.sdkPluginParams.getPlatformName())) {
					mActivity.finish();
				}
			}

		}
		catch (Exception e) {
			TorviDorSdkLog.d("tc web startActivity: " + e.getMessage());
		}
	}

	/**
	 * Meant to be called by the page once it is ready: serialises the PayBean with Gson and calls
	 * the page's initPay with the JSON as one quoted string argument, which the page parses
	 * itself.
	 */
	@JavascriptInterface
	public void initPayJson() {
		TorviDorSdkLog.d("initPayJson");
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String json = RequestUtils.gson.toJson(mPayBean);
				TorviDorSdkLog.d(json);
				mWebView.loadUrl("javascript:initPay('" + json + "')");

			}

		});
	}

	@JavascriptInterface
	public void log(String log) {
		TorviDorSdkLog.d("tc web log:" + log);
	}

	/**
	 * Handles platform "torvidor" (exact case) with game type 1 by appending the ID to
	 * "orderList". Handles "ysdk" (any case) with game type 0 by storing only the latest ID under
	 * "ysdkOrder". The two branches can never both match.
	 */
	@JavascriptInterface
	public void receiverOrderId(String orderId) {
		if(GlobalVariable.sdkPluginParams == null){
			TorviDorSdkLog.d("sdk插件参数为空，receiverOrderId结束");
			return;
		}
		if("torvidor".equals(GlobalVariable.sdkPluginParams.getPlatformName()) && GlobalVariable.sdkPluginParams.getGameType() == 1){
			CheckOrderTask task = CheckOrderTask.getInstance();
			// Only a running check is stopped and its checkTime set to 60 000 ms (60 * 1000); an
			// idle task keeps its current checkTime.
			if(task.isInChecking()){
				task.stopCheck();
				task.checkTime = 60 * 1000;
			}
			TorviDorSdkLog.d("receiver orderId: " + orderId);
			String newOrderList;
			//获取之前的订单号，补上
			String orderList = TorvidorSpUtils.getSharedStringData("orderList");
			// Each ID is stored with a trailing comma: empty storage plus "B2" gives "B2,", and
			// stored "A1," plus "B2" gives "A1,B2,".
			if(TextUtils.isEmpty(orderList)){
				newOrderList = orderId+",";
			}else{
				orderList+=orderId+",";
				newOrderList = orderList;
			}

			TorviDorSdkLog.d("newOrderList: " + newOrderList);
			TorvidorSpUtils.setSharedStringData("orderList", newOrderList);
		}
		// Overwrites any earlier value, so only the most recent order ID is kept.
		if("ysdk".equalsIgnoreCase(GlobalVariable.sdkPluginParams.getPlatformName()) && GlobalVariable.sdkPluginParams.getGameType() == 0){
			TorviDorSdkLog.d("ysdk receiver orderId: " + orderId);
			TorvidorSpUtils.setSharedStringData("ysdkOrder", orderId);
		}

		
	}
	@JavascriptInterface
	public void closeProxyActivity() {
		// Finishes the host activity directly, with no dialog or platform checks.
		if(mActivity != null){
			mActivity.finish();
		}
		
	}
	
}
