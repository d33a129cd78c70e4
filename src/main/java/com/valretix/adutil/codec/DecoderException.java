package com.valretix.adutil.codec;

/**
 * Thrown when a Decoder fails on its input.
 */
public class DecoderException extends Exception {

    public DecoderException(String message) {
        super(message);
    }
}
