package com.galribex.interstitial.codec;

/**
 * Only here so StringDecoder compiles; it encodes nothing.
 */
public class BlockEncoder extends BaseCodec {
}
