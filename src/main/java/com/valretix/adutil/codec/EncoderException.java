package com.valretix.adutil.codec;

/**
 * Thrown when a Encoder fails on its input.
 */
public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }
}
