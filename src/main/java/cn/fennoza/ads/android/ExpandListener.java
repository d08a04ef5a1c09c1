/*
 * Five callbacks without arguments, so an implementer learns only which event happened.
 */
package cn.fennoza.ads.android;

// Tells the host of the ad what the ad does
interface ExpandListener
{
	void onExpand();
	void onCloseExpand();
	void onClick();
	void onAppSuspend();
	void onAppResume();
}
