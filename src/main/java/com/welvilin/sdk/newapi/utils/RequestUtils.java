/*
 * Wraps one shared OkHttp client for asynchronous POST and GET calls. Bean and JSON posts send a
 * single multipart form field named "request" that holds the JSON text, while the Map variant
 * sends one form field per entry. Callers pass either a raw OkHttp Callback, which runs on an
 * OkHttp thread, or a RequestCommonCallBack, which RequestCallBack adapts. RequestCallBack parses
 * the body with Gson into the given BaseResponse subclass and forwards the result, or a failure
 * string, in a Message to the main-looper handler Mh. Mh then calls successCallBack or
 * failedCallBack on the main thread.
 */
package com.welvilin.sdk.newapi.utils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welvilin.sdk.newapi.base.BaseResponse;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*****************************************************************
 * 封装网络访问请求的类
 * 请求成功后，会回调successCallBack()方法
 * 请求失败后，会回调failedCallBack()方法
 * 提供以下访问：
 * 1.post,参数通过bean传递
 * 2.post,参数直接作为键值对传递
 * 3.get
 *****************************************************************/
public class RequestUtils {

    /**
     * Timeouts are in seconds, because the builder below applies them with TimeUnit.SECONDS.
     */
    private static final int READ_TIMEOUT = 100;
    private static final int WRITE_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT = 60;
    /**
     * Each of these strings marks one failure path in RequestCallBack and reaches failedCallBack
     * unchanged, so callers can tell the paths apart.
     */
    public static final String RESPONSE_UNSUCCESSFUL = "response unsuccessful";
    public static final String RESPONSE_FAILURE = "response failure";
    public static final String RESPONSE_EXCEPTION = "response exception";
    public static final String RESPONSE_GSON_OBJECT_NULL = "response gson object null";
    public static final String RESPONSE_JSON_EMPTY = "response json empty";

    /**
     * Bound to the main looper, so every RequestCommonCallBack method runs on the main thread.
     */
    public static Handler mh = new Mh(Looper.getMainLooper());
    /**
     * A single client is shared by every request, so clean cancels all of them at once, including
     * UpdateOrderTask's calls.
     */
    public static OkHttpClient sClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    public static Gson gson = new Gson();
    /**
     * Used only to timestamp the log line that each JSON post writes.
     */
    public static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * 基本获取
     * @param url 请求地址
     * @param postData 发送的数据bean对象
     * @param clazz 格式化的bean对象字节码
     * @param requestCommonCallBack 获取结果的回调接口
     */
    public static Call postFormData(String url, Object postData, Class clazz, RequestCommonCallBack requestCommonCallBack) {

        // Returns the Call so callers can cancel it; results reach requestCommonCallBack through
        // RequestCallBack and Mh.
        RequestCallBack requestCallBack = new RequestCallBack(url, clazz, requestCommonCallBack);

        return postFormData(url, postData, requestCallBack);
    }

    /**
     * 基本获取
     * @param url 请求地址
     * @param clazz 格式化的bean对象字节码
     * @param requestCommonCallBack 获取结果的回调接口
     */
    public static void get(String url, Class clazz, RequestCommonCallBack requestCommonCallBack) {

        RequestCallBack requestCallBack = new RequestCallBack(url, clazz, requestCommonCallBack);

        get(url, requestCallBack);
    }

    /**
     * post 直接提交表单
     * @param url 请求地址
     * @param formData 表单键值对
     * @param callback 结果回调接口
     */
    public static Call postJsonFormData(String url, Map formData, Callback callback) {
        // Each map entry becomes its own form part, and the entries are read as String pairs, so
        // keys and values must be Strings.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        Set<Map.Entry<String, String>> set = formData.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String mapKey = entry.getKey();
            String mapValue = entry.getValue();
            builder.addFormDataPart(mapKey, mapValue);
        }
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        return doAsync(request, callback);
    }

    /**
     * post 形式
     * @param url 请求地址
     * @param postData 发送的数据对象
     * @param callback 结果回调接口
     */
    public static Call postFormData(String url, Object postData, Callback callback) {

        // A bean with a single field payOrder="123" becomes {"payOrder":"123"}, which is then
        // posted like any JSON string.
        String postDataString = gson.toJson(postData);
        return postJsonFormData(url, postDataString, callback);
    }

    /**
     * post 形式
     * @param url 请求地址
     * @param postData json字符串
     * @param callback 结果回调接口
     */
    public static Call postJsonFormData(String url, String postData, Callback callback) {
        Date curDate = new Date(System.currentTimeMillis());
        TorviDorSdkLog.d(sDateFormat.format(curDate) + " " + url + ": " + postData);

        // The JSON is not sent as an application/json body; it is the value of one multipart form
        // part named "request".
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("request", postData)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        return doAsync(request, callback);
    }

    /**
     * get 形式
     * @param url 访问的接口
     * @param callback 回调函数
     */
    public static Call get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        return doAsync(request, callback);
    }


    /**
     * 获取内容长度
     * @param url 访问的接口
     * @param callback 回调函数
     */
    public static void getContentLength(String url, Callback callback) {

        // Issues the same plain GET as get; any content length has to be read from the response
        // inside the callback.
        Request request = new Request.Builder()
                .url(url)
                .build();

        doAsync(request, callback);
    }

    /**
     * 两个网址的协议、主机和端口都相同时返回true
     */
    public static boolean isSameOrigin(String url, String baseUrl) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getEncodedAuthority() != null && target.getEncodedAuthority().equalsIgnoreCase(base.getEncodedAuthority());
    }

    private static Call doAsync(Request request, Callback callback) {
        // enqueue returns at once, and the callback later runs on an OkHttp dispatcher thread.
        Call call = sClient.newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * Blocks the calling thread until the response arrives, and Android rejects network calls made
     * this way on the main thread.
     */
    private static Response doSync(Request request) throws IOException {

        Call call = sClient.newCall(request);
        return call.execute();
    }

    public static void clean() {
        // The null token removes every pending callback and message, so results already posted
        // never reach their callbacks.
        mh.removeCallbacksAndMessages(null);
        // Cancels queued and running calls on the shared client, whoever started them.
        sClient.dispatcher().cancelAll();
    }

    private static class RequestCallBack implements Callback {

        private String url;
        private Class<?> clazz;
        private RequestCommonCallBack requestCommonCallBack;

        public RequestCallBack(String url, Class<?> clazz, RequestCommonCallBack requestCommonCallBack) {
            this.url = url;
            this.clazz = clazz;
            this.requestCommonCallBack = requestCommonCallBack;
        }

        public void onFailure(Call call, IOException e) {
            TorviDorSdkLog.d(url + " response failure " + e.getMessage() );
            // what=1 is the failure code that Mh routes to handleRequestFailed.
            Message msg = Message.obtain();
            msg.what = 1; // 请求失败
            Bundle bundle = new Bundle();

            // 将返回失败信息作为客户端原因显示
            bundle.putString("news", RESPONSE_FAILURE);
            msg.setData(bundle);
            // The callback rides in msg.obj, so the handler needs no other lookup.
            msg.obj = requestCommonCallBack;
            mh.sendMessage(msg);
        }

        public void onResponse(Call call, Response response) throws IOException {
            Message msg = Message.obtain();
            msg.obj = requestCommonCallBack;
            Bundle bundle = new Bundle();
            if(!response.isSuccessful()) {
                TorviDorSdkLog.d(url + " response unsuccessful");
                response.close();
                msg.what = 1;

                // 将返回失败信息作为客户端原因显示
                bundle.putString("news", RESPONSE_UNSUCCESSFUL);
                msg.setData(bundle);
                mh.sendMessage(msg);
            } else {
                try {
                    // string() reads the whole body and closes it, so this path needs no explicit
                    // close.
                    String result = response.body().string();
                    TorviDorSdkLog.d(url + " response:" + result);
                    if(TextUtils.isEmpty(result)) {
                        msg.what = 1;

                        // 返回的json数据为空
                        bundle.putString("news", RESPONSE_JSON_EMPTY);
                        msg.setData(bundle);
                        mh.sendMessage(msg);
                    } else {
                        // clazz must be a BaseResponse subclass: any other type fails the cast,
                        // and the catch below reports RESPONSE_EXCEPTION. A JSON body of "null"
                        // makes Gson return null.
                        BaseResponse obj = (BaseResponse) gson.fromJson(result, clazz);
                        if(obj == null) {
                            msg.what = 1;
                            // 返回的gson对象为空
                            bundle.putString("news", RESPONSE_GSON_OBJECT_NULL);
                            msg.setData(bundle);
                            mh.sendMessage(msg);
                        } else {
                            msg.what = 0;

                            // what=0 routes the message to handleRequestSuccess, which reads this
                            // object back by the key "bean".
                            bundle.putSerializable("bean", obj);
                            msg.setData(bundle);
                            mh.sendMessage(msg);
                        }
                    }
                } catch (Exception e ) {
                    TorviDorSdkLog.d(url + " response exception");
                    msg.what = 1;

                    // 将返回失败信息作为客户端原因显示
                    bundle.putString("news", RESPONSE_EXCEPTION);
                    msg.setData(bundle);
                    mh.sendMessage(msg);
                }
            }
        }
    }

    public static class Mh extends Handler {

        public Mh(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any code other than 0 or 1 is ignored.
            switch (msg.what) {
                case 0:
                    handleRequestSuccess(msg);
                    break;
                case 1:
                    handleRequestFailed(msg);
                    break;
            }
        }

        private void handleRequestSuccess(Message msg) {

            Object object = msg.obj;
            Serializable requestJsonObject = msg.getData().getSerializable("bean");
            // When msg.obj is not a RequestCommonCallBack, the result is dropped without a call.
            RequestCommonCallBack requestCommonCallBack = object instanceof RequestCommonCallBack ? (RequestCommonCallBack) object : null;
            if(requestCommonCallBack != null) {
                requestCommonCallBack.successCallBack(requestJsonObject);
            }
        }

        private void handleRequestFailed(Message msg) {

            Object object = msg.obj;
            // errorInfo is one of the RESPONSE_* strings set by RequestCallBack.
            String errorInfo = msg.getData().getString("news");
            RequestCommonCallBack requestCommonCallBack = object instanceof RequestCommonCallBack ? (RequestCommonCallBack) object : null;
            if(requestCommonCallBack != null) {
                requestCommonCallBack.failedCallBack(errorInfo);
            }
        }
    }
}
