/*
 * Defaults to full screen on an opaque black background.
 */
package cn.fennoza.ads.android;

// How DialogFactory builds a dialog
final class DialogOptions
{
	boolean fullScreen = true;
	int backgroundColor = 0xFF000000;
}
