package com.valretix.adutil.codec;

public interface Decoder {
	
    /**
     * Decodes an "encoded" Object and returns a "decoded" Object. 
     */
    Object decode(Object source) throws DecoderException;

}
