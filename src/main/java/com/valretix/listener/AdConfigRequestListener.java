/*
 * Single callback that receives a finished request's result as a string.
 */
package com.valretix.listener;

public interface AdConfigRequestListener {

    void onFinished(String result);

}
