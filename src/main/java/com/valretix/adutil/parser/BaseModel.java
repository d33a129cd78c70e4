/*
 * Abstract base for the JSON-backed models in this package; it adds shared response and config key
 * names to the IParse contract and leaves decode and encode to each subclass.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

public abstract class BaseModel implements IParse {

    /**
     * 查询配置接口参数
     */
    public static final String KEY_DEV = "devMode";
    public static final String KEY_DATA = "data";

    public static final String KEY_MSG = "msg";
    public static final String KEY_CODE = "ret";
    public static final int JSON_SUCCESS = 0;
    public static final String KEY_BID_INFO = "bidInfo";

    public static final String KEY_CONFIG_LIST = "configList";

    public static final String KEY_BACKUP_LIST = "backupList";

    public static final String KEY_BID_ID = "bidId";

    public static final String KEY_DSP_ID = "dspId";

    public static final String KEY_OUT_BID_ID = "outBidId";


    /**
     * Re-declared abstract so each concrete model must supply its own decode and encode.
     */
    @Override
    public abstract void decode(JSONObject data);

    @Override
    public abstract JSONObject encode(Object data);
}
