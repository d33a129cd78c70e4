/*
 * Mutable holder for a response's headers, each header name mapped to its list of values.
 */
package com.dorrarex.SDK;

import java.util.List;
import java.util.Map;

class ResponseHeaders {
    Map<String, List<String>> headers;

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }
}
