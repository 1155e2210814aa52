package com.welvilin.sdk.newapi.base;

/**
 * <p>描述：MVP architecture中的Presenter的基类，提供了attachView和detachView两个接口
 * </p>
 */
public interface BasePresenter<T extends BaseView> {

    /**
     * P层绑定V层
     */
    void attachView(T view);

    /**
     * P层解绑V层
     */
    void detachView();

}
