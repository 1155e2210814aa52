/*
 * Listens for connectivity-change broadcasts and, when the active network is connected, starts the
 * periodic order check in the CheckOrderTask singleton unless that task already reports a check in
 * progress. The WiFi or mobile label only feeds the log line; other connected network types log an
 * empty label but still trigger the check.
 */
package com.welvilin.sdk.newapi.single;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

public class SingleNetworkReceiver extends BroadcastReceiver {
    public static boolean isRegistered = false;


    @Override
    public void onReceive(Context context, Intent intent) {
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means no connection at all and falls through silently, while a
            // present but disconnected network only logs; neither case touches CheckOrderTask
            // here.
            if(activeInfo != null){
                if(activeInfo.isConnected()){
                    String networkType = "";
                    if(activeInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        networkType = "WiFi";
                    }else if(activeInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                        networkType = "mobile";
                    }
                    TorviDorSdkLog.d("networkType " + networkType + "can use，start check order");

                    CheckOrderTask checkOrderTask = CheckOrderTask.getInstance();
                    if(!checkOrderTask.isInChecking()){
                        checkOrderTask.startCheck();
                    }else {
                        TorviDorSdkLog.d("check order is running");
                    }
                }else{
                    TorviDorSdkLog.d("no network");
                }
            }
        }
    }
}
