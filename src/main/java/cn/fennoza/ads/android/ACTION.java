/*
 * Names the two media kinds that the bridge can play.
 */
package cn.fennoza.ads.android;

// Media actions of the bridge
enum ACTION
{
	PLAY_AUDIO, PLAY_VIDEO
}
