package com.valretix.adutil.codec;

public interface BinaryDecoder extends Decoder {
	
    /**
     * Decodes a byte array and returns the results in a byte array
     */
    byte[] decode(byte[] source) throws DecoderException;

}
