/*
 * Checks whether the order stored under "ysdkOrder" has been paid, by posting it to the server's
 * /queryOrder endpoint through RequestUtils, which delivers the result on the main thread. A run
 * with no stored order does nothing. Once a parsed response arrives, the stored order is cleared
 * only if it still equals the one queried. A positive status in the first data entry then
 * publishes event 4 with the order and its fee.
 */
package com.welvilin.sdk.newapi.task;

import android.text.TextUtils;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.bean.CheckOrderBean;
import com.welvilin.sdk.newapi.bean.CheckOrderData;
import com.welvilin.sdk.newapi.bean.CheckOrderResponse;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;
import com.talvadex.sdk.event.EventPublisher;

/******************************************************
 * 此类用于检测最后支付的订单号是否已经成功处理
 ******************************************************/
public class YsdkCheckOrderTask implements Runnable {
    @Override
    public void run() {
        // Reads GlobalVariable.sdkPluginParams without a null check, so the plugin params must be
        // set before this runs.
        TorviDorSdkLog.d("ysdk开始查单");
        // Read once here; the callback compares the stored value against this copy, so an order
        // saved while the query is in flight is kept.
        String ysdkOrder = TorvidorSpUtils.getSharedStringData("ysdkOrder");
        if(!TextUtils.isEmpty(ysdkOrder)) {

            CheckOrderBean ysdkCheckOrder  = new CheckOrderBean();
            // Gson serialises this bean into the "request" form field of the POST.
            ysdkCheckOrder.setPayOrder(ysdkOrder);

            // 请求地址
            String ysdkCehckOrderUrl = GlobalVariable.sdkPluginParams.getBaseUrl()
                    + "/queryOrder";
            RequestUtils.postFormData(ysdkCehckOrderUrl, ysdkCheckOrder, CheckOrderResponse.class, new RequestCommonCallBack<CheckOrderResponse>(){

                @Override
                public void successCallBack(CheckOrderResponse checkOrderResonse) {
                    // 查询有了结果才清空缓存的订单号（期间新存的订单号保留），请求失败时保留，下次再查
                    if (ysdkOrder.equals(TorvidorSpUtils.getSharedStringData("ysdkOrder"))) {
                        TorvidorSpUtils.setSharedStringData("ysdkOrder", "");
                    }
                    if ("success".equalsIgnoreCase(checkOrderResonse.getResult())) {
                        CheckOrderData[] checkOrderDatas = checkOrderResonse.getData();
                        // Only the first data entry is examined, and only when the array exists
                        // and is non-empty.
                        boolean isstatus = (checkOrderDatas != null) && (checkOrderDatas.length > 0);
                        if(isstatus){
                            String statusStr = checkOrderDatas[0].getStatus();
                            // 状态大于0表示查询到订单，发布支付成功事件
                            Integer status = Integer.valueOf(statusStr);
                            if(status > 0) {
                                EventPublisher.instance().publish(4, new Object[]{ysdkOrder, checkOrderDatas[0].getFee()});
                            }
                        }
                    }
                }

                // Leaves the stored order in place, so a later run queries it again.
                @Override
                public void failedCallBack(String failedMsg) {

                }
            });
        }
    }
}
