package com.welvilin.sdk.newapi;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * <p>描述：代理类<br>
 * 调用优先转发到SdkProxy中的同名方法，SdkProxy中没有该方法时调用原对象的方法
 * </p>
 */
public class SdkDelegate implements InvocationHandler {
    private static final String TAG = SdkDelegate.class.getSimpleName();

    private Object mObject;
    private SdkProxy mSdkProxy;

    public SdkDelegate(Object object, Context context) {
        this.mObject = object;
        mSdkProxy = new SdkProxy();
    }

    /**
     * The match needs the same name and exact parameter types. Only methods declared on SdkProxy
     * itself count, and inherited ones fall through to mObject.
     */
    private Method findProxyMethod(Method method) throws NoSuchMethodException {
        return mSdkProxy.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
    }

    /**
     * Only NoSuchMethodException triggers the fallback to mObject. Exceptions from either target
     * are not caught here.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
            Method proxyMethod = findProxyMethod(method);
            result = proxyMethod.invoke(mSdkProxy, args);
        } catch (NoSuchMethodException e) {
            result = method.invoke(mObject, args);
        }
        return result;
    }

}
