/*
 * Converts integer network codes to NetworkType values: 0 is DEFAULT, 1 is MOBILE and 2 is WIFI.
 */
package com.dorrarex.SDK;

public enum NetworkType {
    DEFAULT(0), MOBILE(1), WIFI(2);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public static NetworkType fromValue(int value) {
        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return MOBILE;
            case 2:
                return WIFI;
            // Any other code, such as 3 or -1, also yields DEFAULT.
            default:
                return DEFAULT;
        }
    }
}
