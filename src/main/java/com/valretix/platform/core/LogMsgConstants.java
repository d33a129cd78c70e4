/*
 * Holds shared log message templates and builds messages by putting a parameter name into them.
 */
package com.valretix.platform.core;

import java.util.Locale;

public final class LogMsgConstants {

    public static final String PARAMETER_EMPTY = "Parameter '%s' can not be null or empty.";
    public static final String PARAMETER_INVALID = "Parameter '%s' is invalid.";
    public static final String THIRD_PARTY_CORE_CLASS_NO_FOUND = "The third-party platform core class was not found.";

    public static String getParameterEmptyLogger(String pParameterName) {
        // Example: getParameterEmptyLogger("blockId") gives "Parameter 'blockId' can not be null
        // or empty."; the locale has no effect on a plain %s.
        return String.format(Locale.getDefault(), PARAMETER_EMPTY, pParameterName);
    }
    public static String getParameterInvalidLogger(String pParameterName) {
        return String.format(Locale.getDefault(), PARAMETER_INVALID, pParameterName);
    }

}
