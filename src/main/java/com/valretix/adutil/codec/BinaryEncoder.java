package com.valretix.adutil.codec;

public interface BinaryEncoder extends Encoder {

    /**
     * Encodes a byte array and return the encoded data in a byte array.
     */
    byte[] encode(byte[] source) throws EncoderException;

}
