/*
 * Contract for models that fill themselves from a JSON object and write themselves back to one.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

public interface IParse {

    /**
     * 解析json对象
     */
    public void decode(JSONObject data);

    /**
     * 将对象转换成json对象
     */
    public JSONObject encode(Object data);
}
