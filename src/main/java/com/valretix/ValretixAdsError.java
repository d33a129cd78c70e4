package com.valretix;

/**
 * Error kinds of the ads SDK. Renaming or reordering constants changes name() and ordinal(), which
 * matters to any code that stores or compares those instead of the constants.
 */
public enum ValretixAdsError {
    /** Error code 表示未进行广告初始化, 建议在Application的onCreate中初始化广告*/
    NOT_INITIALIZED,
    /**Error code 表示广告初始化失败*/
    INITIALIZE_FAILED,
    /**Error code 表示传参错误*/
    INVALID_ARGUMENT,
    /**Error code 表示广告视频播放器错误*/
    VIDEO_PLAYER_ERROR,
    /**Error code 表示开屏广告配置超时*/
    SPLASH_CONFIG_TIMEOUT,
    /**Error code 表示开屏广告配置错误*/
    SPLASH_CONFIG_ERROR,
    /**Error code 表示IO文件相关错误*/
    FILE_IO_ERROR,
    /**Error code 表示获取设备标识错误*/
    DEVICE_ID_ERROR,
    /**Error code 表示广告span展现错误*/
    SHOW_ERROR,
    /**Error code 表示广告span内部错误*/
    INTERNAL_ERROR,
    /**Error code 表示请求配置表失败*/
    REQUEST_CONFIG_FAILED,
    /**Error code 表示广告span未找到相关配置*/
    CONFIG_ERROR,
    /**Error code 表示数据库错误*/
    DATABASE_ERRROR,
    /**
     * Error code 表示展现广告时Activity错误, 可能是没有传入Activity或者Activity已经被关闭或回收.
     *   该错误码表示展现广告的Activity本身出现问题, 请检查Activity是否离开了正确的生命周期管理.
     *  */
    ACTIVITY_ERROR,

    IMAGE_DOWNLOAD_FAILED,

    NETWORK_ERROR,

    IMAGE_NAME_ERROR,

    BLOCKID_ERROR,

    APPKEY_ERROR,

    EXTERNAL_STORE_ERROR,

    PERMISSION_WRITE_EXTERNAL_STORAGE,

    AD_INSTALLED,

    IMAGE_URL_ERROR,

    AD_CONFIG_LIST_ERROR,

    REQUEST_SPLASH_CONFIG_FAILED,

    REQUEST_NATIVE_CONFIG_FAILED,

    CONFIG_DATA_ERROR,

    CONFIG_LIST_ERROR,

    GLOBAL_CONFIG_ERROR,

    CONFIG_TYPE_ERROR,

    THIRD_PARTY_APP_INFO_ERROR,

    BLOCK_LIST_ERROR,

    APP_BLOCK_INFO_ERROR,

    ADINFO_ERROR,

    THIRD_INFO_BEAN_ERROR,

    PERMISSION_ERROR,

    REQUEST_THIRD_PARTY_FAILED,

    THIRD_PARTY_ERROR

}
