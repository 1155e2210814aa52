package com.welvilin.sdk.newapi.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilin.sdk.newapi.R;
import com.welvilin.sdk.newapi.RouteActivity;
import com.welvilin.sdk.newapi.bean.AccountInfo;

import java.util.List;

/**
 * <p>描述：登录页面，包含账号登录、注册和游客登录<br>
 * </p>
 */
public class LoginFragment extends Fragment implements LoginContract.LoginView, View.OnClickListener {

    /**
     * 账号列表保存在外部存储时需要的权限
     */
    public static final String[] requestPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private LoginPresenter presenter;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private Dialog mLoadingDialog;
    private List<AccountInfo> mAccountInfoList;
    private int currentBusiness = 1;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    public LoginPresenter getPresenter() {
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tc_login_fragment, container, false);
        mAccountEt = (EditText) view.findViewById(R.id.tc_login_account_et);
        mPasswordEt = (EditText) view.findViewById(R.id.tc_login_password_et);
        view.findViewById(R.id.tc_login_btn).setOnClickListener(this);
        view.findViewById(R.id.tc_register_btn).setOnClickListener(this);
        view.findViewById(R.id.tc_guest_login_btn).setOnClickListener(this);
        presenter = createPresenter();
        presenter.attachView(this);
        checkStoragePermission();
        return view;
    }

    /**
     * 没有外部存储读写权限时向Activity申请，结果在RouteActivity.onRequestPermissionsResult中处理
     */
    private void checkStoragePermission() {
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (activity.checkSelfPermission(requestPermissions[0]) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(requestPermissions[1]) != PackageManager.PERMISSION_GRANTED)) {
            activity.requestPermissions(requestPermissions, RouteActivity.RW_EXTERNAL_STORAGE_CODE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoading();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tc_login_btn) {
            currentBusiness = 1;
            presenter.login();
        } else if (id == R.id.tc_register_btn) {
            currentBusiness = 2;
            presenter.register();
        } else if (id == R.id.tc_guest_login_btn) {
            presenter.guestLogin();
        }
    }

    @Override
    public String getAccount() {
        return mAccountEt.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPasswordEt.getText().toString().trim();
    }

    @Override
    public int getCurrentBusiness() {
        return currentBusiness;
    }

    @Override
    public void changeBusiness(int business) {
        currentBusiness = business;
        if (business == 1) {
            showFirstAccount();
        }
    }

    @Override
    public void acceptAccountInfoList(List<AccountInfo> accountInfoList) {
        mAccountInfoList = accountInfoList;
        showFirstAccount();
    }

    private void showFirstAccount() {
        if (mAccountInfoList != null && !mAccountInfoList.isEmpty()) {
            AccountInfo first = mAccountInfoList.get(0);
            mAccountEt.setText(first.getAccount());
            mPasswordEt.setText(first.getPassword());
        }
    }

    @Override
    public void showLoading(String tip) {
        dismissLoading();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tc_dialog_loading, null);
        ((TextView) view.findViewById(R.id.tc_dialog_loading_tv)).setText(tip);
        mLoadingDialog = new Dialog(getActivity(), R.style.tc_game_style_loading_t);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.cancelLogin();
            }
        });
        mLoadingDialog.show();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void showFailedMsg(String msg) {
        dismissLoading();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSuccessMsg(String msg) {
        dismissLoading();
        Activity activity = getActivity();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
