package com.welvilin.sdk.newapi.floatmenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welvilin.sdk.newapi.R;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.UIUtils;

/**
 * 说明：登录后显示在游戏界面上的悬浮图标，点击打开或关闭浮动菜单
 */
public class TorvidorFloatView implements TorvidorFloatMenu.FloatMenuCallback, View.OnClickListener {

    /**
     * 消息1：注销，移除悬浮图标和浮动菜单
     */
    public static Handler mHandler;

    private WindowManager mWm;
    private TcRedPointImageView mIconView;
    private TorvidorFloatMenu mFloatMenu;

    public TorvidorFloatView(Context context, String key, String userId, String versionID) {
        TorviDorSdkLog.d("创建浮标 version:" + versionID);
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mIconView = new TcRedPointImageView(context);
        mIconView.setImageResource(R.drawable.tc_float_icon);
        mIconView.setOnClickListener(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = (int) UIUtils.dip2px(context, 48);
        params.height = params.width;
        mWm.addView(mIconView, params);

        mFloatMenu = new TorvidorFloatMenu(context, this, key, userId);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    remove();
                }
            }
        };
    }

    private void remove() {
        TorviDorSdkLog.d("注销，移除浮标");
        mWm.removeView(mIconView);
        mWm.removeView(mFloatMenu.mMenuLayout);
        mHandler = null;
    }

    @Override
    public void onClick(View v) {
        mFloatMenu.showOrHide();
    }

    @Override
    public void onShow() {
        mIconView.setVisibility(View.GONE);
    }

    @Override
    public void onHide() {
        mIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCleanRedPoint() {
        mIconView.cleanRedPoint();
    }
}
