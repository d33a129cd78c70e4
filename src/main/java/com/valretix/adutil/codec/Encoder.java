package com.valretix.adutil.codec;

public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an object.
     */
    Object encode(Object source) throws EncoderException;

}
