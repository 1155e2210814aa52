/*
 * Periodically queries the server for the payment state of locally stored orders and moves
 * confirmed ones into an update list. startCheck posts a self-rescheduling runnable on the private
 * "checkOrder" handler thread, and each tick sends message 1, whose handler runs check(). check()
 * reads the comma-separated "orderList" preference and posts it as one form request. That
 * request's CheckCallBack publishes delivered orders, appends them to "updateOrderList", drops
 * orders older than 24 hours and writes the rest back. stopCheck ends the loop, cancels recorded
 * calls and signals the optional message handler, while check() pauses UpdateOrderTask before each
 * query and restarts it once the list is empty.
 */
package com.welvilin.sdk.newapi.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.bean.CheckOrderBean;
import com.welvilin.sdk.newapi.bean.CheckOrderData;
import com.welvilin.sdk.newapi.bean.CheckOrderResponse;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.welvilin.sdk.newapi.utils.NetworkUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;
import com.talvadex.sdk.event.EventPublisher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 此单例用于单机版检查订单成功与否
 */
public class CheckOrderTask {

    /**
     * Lazily created singleton; getInstance creates it on the first call.
     */
    private static volatile CheckOrderTask task;
    private CheckCallBack mCallBack;
    /**
     * Orders of the latest request; the same list object is handed to that request's
     * CheckCallBack, which removes and adds entries in place.
     */
    private ArrayList<String> mOrderArray;
    private String mOrderList;
    private Handler messageHandler;

    private String checkOrderUrl;
    private String updateOrderUrl;

    /**
     * Calls issued by check(), kept so stopCheck can cancel them and then clear the list.
     */
    private List<Call> mCallList = new ArrayList<>();
    private HandlerThread mHandlerThread;
    /**
     * Handler on the worker thread: message 1 runs check() off the main thread, and removing all
     * its callbacks stops the periodic loop.
     */
    private Handler mHandler;
    /**
     * Set true only when a request is sent with a non-empty order list, and cleared on an empty
     * list and by stopCheck; SingleNetworkReceiver reads it to avoid restarting the loop.
     */
    public boolean isInChecking = false;

    /**
     * Parses the order-id prefix before the first underscore as a 14-digit timestamp for the
     * 24-hour expiry rule.
     */
    public SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private CheckOrderTask(){
        // URLs and the worker thread are set up only when sdkPluginParams exists; otherwise
        // mHandler stays null, which stopCheck guards against.
        if(GlobalVariable.sdkPluginParams != null){
            checkOrderUrl = GlobalVariable.sdkPluginParams.getBaseUrl() + "/queryOrder";
            updateOrderUrl = GlobalVariable.sdkPluginParams.getBaseUrl() + "/updateOrder";

            mHandlerThread = new HandlerThread("checkOrder");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case 1:
                            check();
                            break;
                    }
                }
            };
        }
    }

    public static CheckOrderTask getInstance(){
        if(task == null){
            task = new CheckOrderTask();
        }

        return task;
    }

    /**
     * Registers a handler that is sent message 0 once, either after a successful check response or
     * on stopCheck, and then dropped; returns this for chaining.
     */
    public CheckOrderTask setMessageHandler(Handler handler){
        messageHandler = handler;
        return this;
    }

    /**
     * Delay before the next tick, changed by startCheck's runnable each time it schedules itself.
     */
    public long checkTime = 60000;

    public void startCheck(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
                TorviDorSdkLog.d("checkTime:" + checkTime);
                // Reschedules with the current delay before changing it, so ticks are spaced 60 s,
                // 120 s and so on up to 600 s. At 600 s the value is not above the cap, so it
                // becomes 660 s, and the next tick sets it back to 600 s; from then on the spacing
                // alternates between 600 s and 660 s.
                mHandler.postDelayed(this, checkTime);
                if(checkTime > 10*60*1000){
                    checkTime = 10*60*1000;
                }else {
                    checkTime = checkTime + 60*1000;
                }
            }
        }, 0);
    }

    public void check(){
        // Without a network the whole loop is stopped; SingleNetworkReceiver starts it again when
        // connectivity returns.
        if(!NetworkUtils.isConnected(SdkProxy.sApplication)){
            TorviDorSdkLog.d("网络不可用,停止单机查单");
            stopCheck();
        }else {
            TorviDorSdkLog.d("当前线程Id ：" + Thread.currentThread().getId() + "  开始单机查单");
            mOrderList = TorvidorSpUtils.getSharedStringData("orderList");
            if (!TextUtils.isEmpty(mOrderList)){
                // Pauses UpdateOrderTask while stored orders are being queried.
                UpdateOrderTask.getInstance().stopUpdate();
                // String.split drops trailing empty strings, so the stored form "a,b," yields [a,
                // b].
                String[] orders = mOrderList.split(",");
                mOrderArray = new ArrayList<>(Arrays.asList(orders));
                isInChecking = true;
                CheckOrderBean checkOrderBean = new CheckOrderBean();
                // The whole stored string, trailing comma included, is sent as the payOrder field
                // in one request.
                checkOrderBean.setPayOrder(mOrderList);
                // The callback gets the same list object as mOrderArray plus a snapshot of it, so
                // orders saved while the request is in flight can be told apart.
                mCallBack = new CheckCallBack(mOrderArray);
                Call call = RequestUtils.postFormData(checkOrderUrl, checkOrderBean, CheckOrderResponse.class, mCallBack);
                mCallList.add(call);
            }else{
                // Nothing left to query: the loop ends and UpdateOrderTask takes over.
                TorviDorSdkLog.d("需要查单的订单列表为空");
                isInChecking = false;
                stopCheck();
                UpdateOrderTask.getInstance().startUpdate();
            }
        }
    }

    public void stopCheck(){
        TorviDorSdkLog.d("停止单机查单");
        if(mHandler != null){
            // The null token removes every pending runnable and message, which ends the
            // self-rescheduling loop started by startCheck.
            mHandler.removeCallbacksAndMessages(null);
        }
        TorviDorSdkLog.d("停止所有请求，当前查单请求数量为" + mCallList.size());
        // Every call recorded since the last stop is canceled unless already canceled, and the
        // list is cleared below so the next pass starts empty.
        for (int i = 0 ; i < mCallList.size() ; i++){
            if(!mCallList.get(i).isCanceled()){
                mCallList.get(i).cancel();
            }
        }
        // The registered handler receives message 0 once and the reference is dropped, so a later
        // stop does not send it again.
        if(messageHandler != null){
            TorviDorSdkLog.d("发送Activity关闭消息");
            Message message = Message.obtain();
            message.what = 0;
            messageHandler.sendMessage(message);
            messageHandler = null;
        }
        mCallList.clear();
        isInChecking = false;
    }

    public boolean isInChecking(){
        return isInChecking;
    }

    /**
     * Each callback works on the list from its own request; orders stored after the request was
     * sent are kept in "orderList" for the next pass.
     */
    class CheckCallBack implements RequestCommonCallBack<CheckOrderResponse>{

        /**
         * Shared with mOrderArray; entries are removed for delivered or expired orders and added
         * back for newly stored ones.
         */
        private ArrayList<String> orderArray;
        /**
         * Copy taken when the request is built, marking which ids this request actually asked
         * about.
         */
        private List<String> requestedOrders;

        public CheckCallBack(ArrayList<String> orderArray){
            this.orderArray = orderArray;
            this.requestedOrders = new ArrayList<>(orderArray);
        }

        @Override
        public void successCallBack(CheckOrderResponse checkOrderResonse) {
            CheckOrderData[] checkOrderDatas = checkOrderResonse.getData();
            if(checkOrderDatas != null && checkOrderDatas.length != 0){
                // Starts from the stored update list, so new ids are appended to ids saved by
                // earlier passes.
                String updateOrder = TorvidorSpUtils.getSharedStringData("updateOrderList");
                for (CheckOrderData checkOrderData : checkOrderDatas){
                    // Status "1" counts as delivered. Event 4 is published with the order id and
                    // its cpDate, the id leaves the pending list, and it is appended with a
                    // trailing comma to "updateOrderList", which is saved after each append.
                    if("1".equals(checkOrderData.getStatus())){
                        TorviDorSdkLog.d("发货成功: " + checkOrderData.getOrderID());
                        EventPublisher.instance().publish(4, new Object[]{checkOrderData.getOrderID(), checkOrderData.getCpDate()});
                        orderArray.remove(checkOrderData.getOrderID());
                        if(TextUtils.isEmpty(updateOrder)){
                            updateOrder = checkOrderData.getOrderID() + ",";
                        }else{
                            updateOrder =  updateOrder + checkOrderData.getOrderID() + ",";
                        }
                        TorviDorSdkLog.d("保存需更新订单:" + updateOrder);
                        TorvidorSpUtils.setSharedStringData("updateOrderList", updateOrder);
                    }
                }
                TorviDorSdkLog.d("检查订单状态完成");

                if(messageHandler != null){
                    TorviDorSdkLog.d("发送Activity关闭消息");
                    Message message = Message.obtain();
                    message.what = 0;
                    messageHandler.sendMessage(message);
                    messageHandler = null;
                }


                // Any exception below, such as an order id whose prefix does not parse as a date,
                // is only logged and leaves "orderList" unwritten for this pass.
                try{
                    // 查单期间新存入的订单号（例如又一次购买）不在本次请求中，留在列表里
                    for (String stored : TorvidorSpUtils.getSharedStringData("orderList").split(",")) {
                        // Example: the request was sent with [A, B] and the store now holds
                        // "A,B,C"; C is not in the snapshot, so it is added and survives the
                        // rewrite below.
                        if (!TextUtils.isEmpty(stored) && !requestedOrders.contains(stored)) {
                            orderArray.add(stored);
                        }
                    }

                    // updateOrder also holds ids saved by earlier passes, so UpdateOrderTask
                    // starts whenever that list is non-empty, not only when this response
                    // delivered something.
                    if(!TextUtils.isEmpty(updateOrder)){
                        UpdateOrderTask.getInstance().startUpdate();
                    }

                    // All orders are settled: end the loop and clear the stored list.
                    if(orderArray != null && orderArray.size() == 0){
                        TorviDorSdkLog.d("订单列表为空，清空所有订单");
                        stopCheck();
                        TorvidorSpUtils.setSharedStringData("orderList", "");
                    }else {
                        TorviDorSdkLog.d("开始检查订单过期");
                        Date currentDate = new Date(System.currentTimeMillis());
                        TorviDorSdkLog.d("current time ："+currentDate.getTime());
                        for (int i = 0 ; i < orderArray.size() ; i++){
                            String orderId = orderArray.get(i);
                            // Only the part before the first underscore is treated as the order's
                            // creation time.
                            String[] items = orderId.split("_");
                            Date orderDate = sDateFormat.parse(items[0]);
                            TorviDorSdkLog.d("order time ："+orderDate.getTime());
                            long time = currentDate.getTime() - orderDate.getTime();
                            // 毫秒换算为小时
                            double hour = time*1.0/3.6E06;
                            TorviDorSdkLog.d("order distance time："+hour);
                            if(hour > 24){
                                TorviDorSdkLog.d("订单：" + orderId + " 过期");
                                orderArray.remove(orderId);
                                // remove shifts later entries left, so the index steps back to
                                // examine the element that moved into slot i.
                                i--;
                            }
                        }
                        TorviDorSdkLog.d("检查订单过期完成");

                        String leftOrders = "";
                        if(orderArray != null && orderArray.size() == 0){
                            stopCheck();
                            TorvidorSpUtils.setSharedStringData("orderList", "");
                        }else {
                            int size = orderArray.size();
                            TorviDorSdkLog.d("order array length:" + size);
                            for (int i = 0 ; i< size ; i++){
                                // Rebuilds the stored format with a trailing comma, so [A, C]
                                // becomes "A,C,".
                                leftOrders = leftOrders + orderArray.get(i) + ",";
                            }
                            TorviDorSdkLog.d("剩余的订单: " + leftOrders);
                            TorvidorSpUtils.setSharedStringData("orderList", leftOrders);
                        }
                    }
                }catch (Exception e){
                    TorviDorSdkLog.d("check order fail: " + e.getMessage());
                }
            }else{
                // A response with no data ends the whole loop, not just this pass.
                TorviDorSdkLog.d("返回的查单数据为空，停止查询");
                stopCheck();
            }

        }

        @Override
        public void failedCallBack(String errorMsg) {
            // A failure only logs; the periodic loop keeps its schedule, and the next tick retries
            // with the stored list.
            TorviDorSdkLog.d("check order fail: " + errorMsg);
        }
    }
}
