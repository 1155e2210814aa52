package com.welvilin.sdk.newapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.talvadex.dynamicload.DLBasePluginFragmentActivity;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.single.SingleFunc;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

/**
 * <p>描述：权限申请页面，无界面<br>
 * scene 0：读取手机状态，授权后采集设备信息<br>
 * scene 1：外部存储读写，无论是否授权都继续单机登录
 * </p>
 */
public class PermissionRequestActivity extends DLBasePluginFragmentActivity {
    private static final int REQUEST_CODE = 100;

    private int scene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        scene = intent.getIntExtra("scene", 0);
        String[] permissions = intent.getStringArrayExtra("permissions");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        TorviDorSdkLog.d("权限申请场景:" + scene + " 结果:" + granted);
        if (scene == 0) {
            if (granted) {
                // 已授权，checkPermission走已授权分支采集并上传设备信息
                GlobalVariable.sDeviceInfo.android_2.checkPermission(this);
            }
        } else if (scene == 1) {
            if (granted) {
                AccountManager.getInstance(SdkProxy.sApplication).init(SdkProxy.sApplication);
            }
            Intent intent = getIntent();
            SingleFunc.singleLogin(this, intent.getIntExtra("loginSuccessEventId", 1),
                    intent.getIntExtra("loginFailedEventId", 2));
        }
        finish();
    }
}
