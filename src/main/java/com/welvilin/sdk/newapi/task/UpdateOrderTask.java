/*
 * Keeps a comma-separated list of order numbers in shared preferences under "updateOrderList" and
 * reports each one to the server's /updateOrder endpoint until the server answers success.
 * addOrder and addOrders first cancel in-flight requests through stopUpdate, then append to the
 * stored string. startUpdate reloads that string into mOrderArray and sends one asynchronous POST
 * per non-empty entry. Each success callback removes its order from mOrderArray under the instance
 * lock and rewrites the stored string from what remains, so orders that failed stay stored for the
 * next startUpdate. The single instance holds the key, URL and pending calls these methods share.
 */
package com.welvilin.sdk.newapi.task;

import android.text.TextUtils;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.base.BaseResponse;
import com.welvilin.sdk.newapi.utils.NetworkUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UpdateOrderTask {

    private static UpdateOrderTask instance;
    /**
     * Both fields are set only by the constructor, from sdkPluginParams as it is when getInstance
     * first runs; if the params were null then, both stay null for the life of the instance.
     */
    private String updateOrderUrl;
    private String accessKey;

    /**
     * In-memory copy of the stored orders, rebuilt by startUpdate whenever the stored string is
     * non-empty; it stays null until that happens, and success callbacks shrink it.
     */
    private List<String> mOrderArray;
    /**
     * Every call that startUpdate starts is recorded here so stopUpdate can cancel it; stopUpdate
     * also empties it.
     */
    private List<Call> requestList = new ArrayList<Call>();

    private UpdateOrderTask() {
        if(GlobalVariable.sdkPluginParams != null) {
            // access key
            this.accessKey = GlobalVariable.sdkPluginParams.getKey();

            // update order url
            this.updateOrderUrl = GlobalVariable.sdkPluginParams.getBaseUrl() + "/updateOrder";
        }
    }

    /**
     * Creates the instance lazily on the first call, so the key and URL come from the plugin
     * params as they are at that moment.
     */
    public static UpdateOrderTask getInstance() {
        if (instance == null) {
            instance = new UpdateOrderTask();
        }
        return instance;
    }

    /**
     * 提交发货订单
     * @param order 订单号
     */
    public void addOrder(String order) {
        // 先停止正在进行的更新请求
        stopUpdate();

        // 1. 获取订单列表
        String orders = TorvidorSpUtils.getSharedStringData("updateOrderList");
        TorvidorSpUtils.setSharedStringData("updateOrderList", orders);
        // 2. 添加订单
        orders += order + ",";
        TorvidorSpUtils.setSharedStringData("updateOrderList", orders);
    }

    /**
     * 提交发货订单
     * @param orders 订单号
     */
    public void addOrders(String... orders) {
        // 先停止正在进行的更新请求
        stopUpdate();

        // An empty varargs call only cancels requests and leaves the stored list unchanged.
        int length = orders.length;
        if (length > 0) {
            // 1. 获取订单列表
            String oldOrder = TorvidorSpUtils.getSharedStringData("updateOrderList");
            // 2. 添加未更新订单
            for (int i = 0; i < length; i++) {
                oldOrder += orders[i] + ",";
            }
            TorvidorSpUtils.setSharedStringData("updateOrderList", oldOrder);
        }
    }

    /**
     * 启动发货状态更新
     */
    public void startUpdate() {

        // 1. 获取订单列表
        String orders = TorvidorSpUtils.getSharedStringData("updateOrderList");
        // When the stored string is empty, mOrderArray keeps its previous value, which is null if
        // no list has been loaded yet.
        if (!TextUtils.isEmpty(orders)) {
            // split drops trailing empty strings, so "A,B," gives [A, B]; a doubled comma would
            // leave an empty element, which the send loop skips.
            String[] oArray = orders.split(",");
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the success
            // callbacks remove entries from this list.
            mOrderArray = new ArrayList<String>(Arrays.asList(oArray));
        }

        // 2. 更新订单
        // 2.1 没有初始化成功，不需要更新
        if(GlobalVariable.sdkPluginParams == null) {
            TorviDorSdkLog.d("sdk插件参数为空，停止更新订单");
            return;
        }

        // 2.2 网络不可用，不需要更新
        if (!NetworkUtils.isConnected(SdkProxy.sApplication)) {
            TorviDorSdkLog.d("网络不可用,停止更新订单");
            return;
        }

        if (mOrderArray == null) {
            TorviDorSdkLog.d("更新订单列表为null，停止更新");
            return;
        }

        //2.3 如果订单列表为空，不需要更新
        int length = mOrderArray.size();
        if (length == 0) {
            TorviDorSdkLog.d("更新订单列表为空，停止更新");
            return;
        }

        // 2.4 发送指令
        TorviDorSdkLog.d("更新已发货订单状态");
        for (int i = 0; i < length; i++) {
            final String order = mOrderArray.get(i);
            if(!TextUtils.isEmpty(order)) {
                // Built by concatenation, so key K and order 123 give
                // {"key":"K","payOrder":"123"}; RequestUtils sends this text as the "request"
                // multipart field.
                String postData = "{"
                        + "\"key\":\"" + accessKey + "\","
                        + "\"payOrder\":\"" + order + "\""
                        + "}";
                Call call = RequestUtils.postJsonFormData(updateOrderUrl, postData, new Callback() {

                    // A failed or cancelled call only logs, so the order stays in mOrderArray and
                    // in storage for the next startUpdate.
                    public void onFailure(Call call, IOException e) {
                        TorviDorSdkLog.d("更新单机订单：" + order + " 失败");
                    }

                    public void onResponse(Call call, Response response) throws IOException { try {
                        if(response.isSuccessful()) {
                            String updateOrder = response.body().string();
                            BaseResponse baseResponse = RequestUtils.gson.fromJson(updateOrder, BaseResponse.class);
                            if(baseResponse == null) {
                                TorviDorSdkLog.d("更新单机订单：" + order + " 失败");
                            } else {
                                // Only a result of "success", in any letter case, removes the
                                // order; any other result leaves it stored.
                                if("success".equalsIgnoreCase(baseResponse.getResult())) {
                                    TorviDorSdkLog.d("更新单机订单：" + order + " 成功");
                                    // 如果成功，将此订单移除
                                    synchronized (UpdateOrderTask.this) {
                                        // remove(Object) drops only the first equal entry, so an
                                        // order number that was added twice stays stored until
                                        // both of its requests succeed.
                                        mOrderArray.remove(order);
                                        int size = mOrderArray.size();
                                        // 如果移除后，订单列表已为空，清空sp中的数据
                                        if (size == 0) {
                                            TorviDorSdkLog.d("全部订单更新完成");
                                            TorvidorSpUtils.setSharedStringData("updateOrderList", "");
                                        } else {
                                            // 移除该订单后，订单仍未更新完成
                                            String temp = "";
                                            for (int j = 0; j < mOrderArray.size(); j++) {
                                                temp += mOrderArray.get(j) + ",";
                                            }
                                            TorviDorSdkLog.d("剩余更新订单列表：" + temp);
                                            TorvidorSpUtils.setSharedStringData("updateOrderList", temp);
                                        }
                                    }
                                } else {
                                    // 如果订单更新失败，直接返回
                                    TorviDorSdkLog.d("更新单机订单：" + order + " 失败");
                                }
                            }
                        } else { // 更新订单返回不成功
                            TorviDorSdkLog.d("更新单机订单：" + order + " 失败");
                            // The body is never read on this path, so closing the response
                            // releases the connection.
                            response.close();
                        }
                    }catch(Exception e) { // 更新订单的过程中出现异常
                        TorviDorSdkLog.d("更新单机订单异常：" + e.getMessage());
                    } }
                });

                requestList.add(call);
            }
        }
    }

    /**
     * 停止更新
     * 停止所有请求
     */
    public void stopUpdate() {

        // A call that is cancelled before its response arrives reports through onFailure, which
        // only logs, so its order remains in storage.
        if(requestList != null && requestList.size() >= 0) {
            TorviDorSdkLog.d("停止所有请求，当前更新订单请求数量为" + requestList.size());
            for (Call call : requestList) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
            requestList.clear();
        }
    }


}
