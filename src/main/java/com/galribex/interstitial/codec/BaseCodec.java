/*
 * Abstract codec base type that declares no members of its own.
 */
package com.galribex.interstitial.codec;

public abstract class BaseCodec {
}
