package com.dorrarex.SDK;

/**
 * SDK error carried to callbacks; the message is the server reply or the failure text.
 */
public class Error extends java.lang.Error {
    public Error(String message) {
        super(message);
    }
}
