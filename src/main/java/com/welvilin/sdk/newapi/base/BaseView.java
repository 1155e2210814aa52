package com.welvilin.sdk.newapi.base;

/**
 * <p>描述：MVP architecture中的View的基类，提供了createPresenter接口
 * </p>
 */
public interface BaseView<T extends BasePresenter> {

    /**
     * 初始化presenter
     */
    T createPresenter();

}
