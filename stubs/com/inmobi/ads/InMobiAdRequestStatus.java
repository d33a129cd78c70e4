// Stand-in for the InMobi ad SDK's request result (com.inmobi.ads.InMobiAdRequestStatus).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;
    private final String message;

    public enum StatusCode { NO_FILL, NETWORK_UNREACHABLE, SDK_NOT_INITIALISED }

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    static InMobiAdRequestStatus of(int httpCode, String message) {
        return new InMobiAdRequestStatus(httpCode < 0 ? StatusCode.NETWORK_UNREACHABLE : StatusCode.NO_FILL, message);
    }
}
