/*
 * Lets a WebView page pick a file by storing the page's result callback in a static field and
 * opening a system chooser limited to images. The legacy openFileChooser overloads and
 * onShowFileChooser all lead to openImageChooserActivity. That method starts the chooser on the
 * constructor's activity with request code FILECHOOSER_RESULTCODE, so whatever receives that
 * result can reach the stored callback.
 */
package com.welvilin.sdk.newapi.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

public class TcFloatWebCclient extends WebChromeClient {

    /**
     * Static so the result handler can reach it without this instance; the legacy path fills this
     * single-Uri callback, the newer path fills sUploadMessageAboveL.
     */
    public static ValueCallback<Uri> mUploadMessage;
    public final static int FILECHOOSER_RESULTCODE = 10000;

    public static boolean isInSelectImage = false;

    public static ValueCallback<Uri[]> sUploadMessageAboveL;
    private Activity mActivity;

    public TcFloatWebCclient(Activity activity) {
        super();

        mActivity = activity;
    }

    // Legacy WebView file chooser callbacks
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
        openFileChooser(uploadMsg, acceptType,"");
    }

    public void openFileChooser( ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        TorviDorSdkLog.d("openFileChooser");
        mUploadMessage = uploadFile;
        openImageChooserActivity();
    }

    /**
     * Returning true tells WebView this client now owns uploadFile and will invoke it later;
     * fileChooserParams is ignored, so only images are offered.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
        TorviDorSdkLog.d("onShowFileChooser");
        sUploadMessageAboveL = uploadFile;
        openImageChooserActivity();
        return true;
    }

    public void openImageChooserActivity(){

        // Set on every chooser launch and never cleared within this class.
        isInSelectImage = true;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);

    }
}
