/*
 * Sends a game role's login report to the login server and keeps retrying until the server answers
 * "success" in any letter case. Each failed request or non-success reply lengthens the delay by
 * one minute and reposts this same runnable on RequestUtils.mh. Retries therefore come after 2, 3,
 * 4 minutes and so on. When no network is present, the run sends nothing and schedules no retry.
 */
package com.welvilin.sdk.newapi.task;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.base.BaseResponse;
import com.welvilin.sdk.newapi.bean.GameRoleInfo;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.welvilin.sdk.newapi.utils.NetworkUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

public class ReSendLoginRoleTask implements Runnable{

    /**
     * Retry delay in milliseconds; it is increased before each repost, so the first retry waits
     * two minutes.
     */
    int time = 1*60*1000;

    private GameRoleInfo gameRoleInfo;


    public ReSendLoginRoleTask(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    @Override
    public void run() {
        if(NetworkUtils.isConnected(SdkProxy.sApplication)){
            RequestUtils.postFormData(GlobalVariable.loginServerUrl, gameRoleInfo, BaseResponse.class, new RequestCommonCallBack<BaseResponse>() {
                @Override
                public void successCallBack(BaseResponse baseResponse) {
                    if("success".equalsIgnoreCase(baseResponse.getResult())){
                        TorviDorSdkLog.d("login role success");
                    }else{
                        TorviDorSdkLog.d("login role failed");
                        time = time + 1*60*1000;
                        RequestUtils.mh.postDelayed(ReSendLoginRoleTask.this, time);
                    }
                }

                @Override
                public void failedCallBack(String errorMsg) {
                    time = time + 1*60*1000;
                    RequestUtils.mh.postDelayed(ReSendLoginRoleTask.this, time);
                }
            });
        }
    }
}
