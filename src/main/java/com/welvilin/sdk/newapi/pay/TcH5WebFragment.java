/*
 * Hosts the payment page in a WebView. Order, role and user info arrive as Serializable arguments,
 * or as JSON strings that are first parsed into those beans, and are read back in onCreate.
 * onCreateView folds them into a PayBean, which is handed to a TcWebJsObj exposed to page scripts
 * as "android". The page HTML is read as Base64 from shared storage under "androidPay.html",
 * decoded and loaded against the plugin's base URL. Clicked links are split three ways: launching
 * another app, loading in place for the same origin, or opening the outside browser. onDestroy
 * tears down both the page WebView and the helper's inner WebView.
 */
package com.welvilin.sdk.newapi.pay;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.R;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.bean.GameOrderInfo;
import com.welvilin.sdk.newapi.bean.GameRoleInfo;
import com.welvilin.sdk.newapi.bean.GameUserInfo;
import com.welvilin.sdk.newapi.bean.PayBean;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;
import com.talvadex.sdk.event.EventPublisher;

/**
 * 支付主页
 */
public class TcH5WebFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bundle keys shared by newInstance and onCreate; if the two ever use different keys, the
	 * fields come back null.
	 */
	private static final String ARG_ORDER_INFO = "GameOrderInfo";
	private static final String ARG_ROLE_INFO = "GameRoleInfo";
	private static final String ARG_USER_INFO = "GameUserInfo";
	
	/**
	 * Set only in onCreate from the arguments; initWebView dereferences all three, so a fragment
	 * built without newInstance throws there.
	 */
	private GameOrderInfo mOrderInfo;
	private GameRoleInfo mRoleInfo;
	private GameUserInfo mUserInfo;

	private View mRootView;
	private TcWebJsObj mJsObj;
	private TorvidorWebView mTorvidorWebView;
	
	/**
	 * Passing data through arguments rather than constructor parameters lets it survive when the
	 * system recreates the fragment.
	 */
	public static TcH5WebFragment newInstance(GameOrderInfo orderInfo,
                                              GameRoleInfo roleInfo, GameUserInfo userInfo) {
		final TcH5WebFragment contentFragment = new TcH5WebFragment();
		final Bundle args = new Bundle();
		args.putSerializable(ARG_ORDER_INFO, orderInfo);
		args.putSerializable(ARG_ROLE_INFO, roleInfo);
		args.putSerializable(ARG_USER_INFO, userInfo);
		contentFragment.setArguments(args);
		return contentFragment;
	}

	/**
	 * Gson turns each string into its bean; a null or empty string gives a null bean, which then
	 * fails in initWebView.
	 */
	public static TcH5WebFragment newInstance(String orderInfo,
                                              String roleInfo, String userInfo) {
		GameOrderInfo gameOrderInfo = RequestUtils.gson.fromJson(orderInfo,
				GameOrderInfo.class);
		GameRoleInfo gameRoleInfo = RequestUtils.gson.fromJson(roleInfo,
				GameRoleInfo.class);
		GameUserInfo gameUserInfo = RequestUtils.gson.fromJson(userInfo,
				GameUserInfo.class);
		return newInstance(gameOrderInfo, gameRoleInfo, gameUserInfo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mOrderInfo = (GameOrderInfo) getArguments().getSerializable(
					ARG_ORDER_INFO);
			mRoleInfo = (GameRoleInfo) getArguments().getSerializable(
					ARG_ROLE_INFO);
			mUserInfo = (GameUserInfo) getArguments().getSerializable(
					ARG_USER_INFO);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not resolved against
		// container.
		mRootView = inflater.inflate(R.layout.tc_web_fragment, null);
		initView();
		initWebView();
		return mRootView;
	}

	private void initView() {
		mRootView.findViewById(R.id.tc_web_close_btn).setOnClickListener(this);
	}

	private void initWebView() {
		mTorvidorWebView = (TorvidorWebView) mRootView
				.findViewById(R.id.tc_h5_wv);
		// Label is goods name, "x", count: a goods name "Gem" with count 10 gives "Gemx10".
		String payInfo = mOrderInfo.getGoodsName() + "x"
				+ mOrderInfo.getCount();
		// PayBean carries the user ID, server ID, amount as text, that label and the CP date;
		// TcWebJsObj later serialises it into the page in initPayJson.
		PayBean payBean = new PayBean(mUserInfo.getUID(),
				mRoleInfo.getServerID(),
				String.valueOf(mOrderInfo.getAmount()), payInfo,
				mOrderInfo.getCpDate());
		mJsObj = new TcWebJsObj(getActivity(), mTorvidorWebView, payBean);
		// JavaScript is enabled before any load, so the page script can reach the "android" bridge
		// registered on the next line.
		mTorvidorWebView.getSettings().setJavaScriptEnabled(true);
		mTorvidorWebView.addJavascriptInterface(mJsObj, "android");
		
		mTorvidorWebView.getSettings().setAllowFileAccess(true);
		// setAllowUniversalAccessFromFileURLs exists only from API 16 (JELLY_BEAN), so older
		// devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mTorvidorWebView.getSettings().setAllowUniversalAccessFromFileURLs(
					true);
		}
		
		mTorvidorWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				TorviDorSdkLog.d("inner web url:" + url);
				// Payment-app schemes go to openUri, which launches a matching app by intent;
				// same-origin links reload here; everything else goes to the system browser.
				// Returning true stops the WebView from loading the URL on its own.
				if (url.contains("alipays://") || url.contains("weixin://")) {
					mJsObj.openUri(url);
				} else if (RequestUtils.isSameOrigin(url, GlobalVariable.sdkPluginParams.getBaseUrl())) {
					mTorvidorWebView.loadUrl(url);
				} else {
					// 其他站点不在带有 android 接口的页面中打开，交给浏览器
					mJsObj.openBrowse(url);
				}
				return true;
			}

		});

		
		String payBase64 = TorvidorSpUtils
				.getSharedStringData("androidPay.html");
		// Without plugin params there is no base URL, so loading stops and the page stays blank.
		if (GlobalVariable.sdkPluginParams == null) {
			TorviDorSdkLog.d("sdk 插件参数为空，停止加载支付页");
			return;
		} else {
			TorviDorSdkLog.d("支付页打开");
		}
		
		String data;
		// Storage is re-read after SdkProxy.updateBase64Web, so the else branch shows whatever
		// that call has stored by the time it returns.
		if (!TextUtils.isEmpty(payBase64)) {
			data = base64DecodeToStr(payBase64);
			// The plugin base URL becomes the page origin, so relative links and the same-origin
			// test above resolve against it; the empty last argument is the history URL.
			mTorvidorWebView.loadDataWithBaseURL(
					GlobalVariable.sdkPluginParams.getBaseUrl(), data,
					"text/html", "UTF-8", "");
		} else {
			SdkProxy.updateBase64Web(getActivity());
			data = base64DecodeToStr(TorvidorSpUtils
					.getSharedStringData("androidPay.html"));
			mTorvidorWebView.loadDataWithBaseURL(
					GlobalVariable.sdkPluginParams.getBaseUrl(), data,
					"text/html", "UTF-8", "");
		}
	}

	/**
	 * new String(data) uses the platform default charset, which is UTF-8 on Android.
	 */
	private static String base64DecodeToStr(String strBase64) {
		byte[] data = Base64.decode(strBase64, Base64.DEFAULT);
		return new String(data);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Publishes code 6 to EventPublisher subscribers whenever the view is torn down, whatever
		// the cause.
		EventPublisher.instance().publish(6);
		// If the dialog is showing, dismissing it runs TcWebJsObj.onDismiss, which finishes the
		// host activity.
		if(mJsObj != null && mJsObj.loadingDialog != null){
			mJsObj.loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tc_web_close_btn:
			// Closing finishes the whole host activity instead of just removing the fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		if (mTorvidorWebView != null) {
			TorviDorSdkLog.d("webview 移除");
			// The WebView is detached from its parent before teardown.
			ViewParent parent = mTorvidorWebView.getParent();
			if (parent != null) {
				((ViewGroup)parent).removeView(mTorvidorWebView);				
			}

			// Teardown order: stop loading, turn off script, clear, and destroy last; nothing may
			// touch the WebView after destroy.
			mTorvidorWebView.stopLoading();
			mTorvidorWebView.getSettings().setJavaScriptEnabled(false);
			mTorvidorWebView.clearHistory();
			mTorvidorWebView.clearView();
			mTorvidorWebView.removeAllViews();

			mTorvidorWebView.destroy();
		}
		// Same teardown for the helper's inner WebView, without the detach step.
		if(mJsObj != null && mJsObj.innerWebView != null){
			mJsObj.innerWebView.stopLoading();
			mJsObj.innerWebView.getSettings().setJavaScriptEnabled(false);
			mJsObj.innerWebView.clearHistory();
			mJsObj.innerWebView.clearView();
			mJsObj.innerWebView.removeAllViews();

			mJsObj.innerWebView.destroy();
		}
		super.onDestroy();
	}

}
