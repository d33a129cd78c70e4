package com.dorrarex.SDK;

/**
 * Error here resolves to the SDK's own com.dorrarex.SDK.Error, which shadows java.lang.Error
 * inside this package.
 */
public interface ResultCallback {
    /*
    操作执行成功后，返回结果

     */
    public void onSuccess(Object msg);

    /*
    操作执行失败，返回错误信息

     */
    public void onError(Error e);
}
