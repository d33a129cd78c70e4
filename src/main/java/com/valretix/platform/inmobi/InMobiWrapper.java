/*
 * Starts the InMobi SDK and turns on its debug logging, reaching each InMobi class and method
 * through reflection so no InMobi type is named here. One eagerly created instance is shared
 * through get(). A missing class or method, an access error, or an exception thrown inside an
 * invoked SDK method is printed and swallowed, so the caller is not told that setup failed.
 */
package com.valretix.platform.inmobi;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InMobiWrapper {

    private static InMobiWrapper mInstance = new InMobiWrapper();

    public static InMobiWrapper get() {
        return mInstance;
    }

    private InMobiWrapper() {}

    public void initInMobiSDK(Activity activity, String accountId) {
        try {
            Class<?> clz = Class.forName("com.inmobi.sdk.InMobiSdk");
            Method initMethod = clz.getMethod("init", Context.class, String.class);
            initMethod.invoke(null, activity, accountId);

            // 设置debug打印模式
            Class logLevelCls = Class.forName("com.inmobi.sdk.InMobiSdk$LogLevel");
            Method setLogLevel = clz.getMethod("setLogLevel", logLevelCls);
            // The log level is found by scanning the enum's constants for the name DEBUG; if no
            // constant has that name, setLogLevel is never called.
            Object objs[] = logLevelCls.getEnumConstants();
            if (objs != null) {
                for (Object obj : objs) {
                    Enum<?> e = (Enum<?>)obj;
                    if (e.name().equals("DEBUG")) {
                        setLogLevel.invoke(null, e);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
