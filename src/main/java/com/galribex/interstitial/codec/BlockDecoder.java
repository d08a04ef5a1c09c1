package com.galribex.interstitial.codec;

/**
 * Only here so StringDecoder compiles: it keeps BlockTransform's processBlock, which ends the
 * transform at once, so no string is decoded.
 */
public class BlockDecoder extends BlockTransform {
}
