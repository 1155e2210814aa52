package com.welvilin.sdk.newapi.other;

import android.os.Environment;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkConstants;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 说明：登录后按服务器的广告配置静默下载文件到外部存储的torvidor文件夹
 */
public class SilenceDownload {

    public static void checkCondition(String userId) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            TorviDorSdkLog.d("外部存储不可用，停止静默下载");
            return;
        }
        String url = GlobalVariable.sdkPluginParams.getBaseUrl() + SdkConstants.ADVERT_PAHT + "?userID=" + userId;
        RequestUtils.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TorviDorSdkLog.d("advert fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    String fileUrl = json.optString("url");
                    if ("success".equalsIgnoreCase(json.optString("result")) && fileUrl.length() > 0) {
                        checkAndDownload(fileUrl);
                    }
                } catch (Exception e) {
                    TorviDorSdkLog.d("advert exception " + e.getMessage());
                }
            }
        });
    }

    /**
     * 本地已有长度相同的文件时不再下载
     */
    private static void checkAndDownload(final String fileUrl) {
        File dir = new File(Environment.getExternalStorageDirectory(), "torvidor");
        final File file = new File(dir, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
        RequestUtils.getContentLength(fileUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TorviDorSdkLog.d("download fail " + fileUrl);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long length = response.body().contentLength();
                if (file.exists() && file.length() == length) {
                    TorviDorSdkLog.d("文件已存在，无需下载: " + file.getName());
                    response.close();
                    return;
                }
                file.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    response.close();
                }
                TorviDorSdkLog.d("静默下载完成: " + file.getName());
            }
        });
    }
}
