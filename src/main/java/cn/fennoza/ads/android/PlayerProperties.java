/*
 * Carries a play request's options from the bridge to the player. The two predicates decide full
 * screen against in place, and playback in the ad against the system's player. The parcel holds
 * six booleans as one array, then startStyle and the two strings, and createFromParcel reads them
 * back in that order. muted is the last slot of the array and also the last argument of
 * setProperties.
 */
package cn.fennoza.ads.android;

import android.os.Parcel;
import android.os.Parcelable;

// How the ad asks a medium to be played
final class PlayerProperties implements Parcelable
{
	boolean inline;
	boolean directPlay;
	boolean autoPlay;
	boolean showControl;
	boolean loop;
	int[] startStyle;
	String stopStyle;
	String doneStyle;
	boolean muted;

	void setProperties(boolean inline, boolean directPlay, boolean autoPlay, boolean showControl, boolean loop,
			int[] startStyle, String stopStyle, String doneStyle, boolean muted) {
		this.inline = inline;
		this.directPlay = directPlay;
		this.autoPlay = autoPlay;
		this.showControl = showControl;
		this.loop = loop;
		this.startStyle = startStyle;
		this.stopStyle = stopStyle;
		this.doneStyle = doneStyle;
		this.muted = muted;
	}

	// Without a position (startStyle[0] == -1) or inline play the video fills the screen
	boolean isFullscreen() {
		// Example: inline with startStyle {10, 20, 300, 200} plays in place, while not inline, a
		// null style or a first value of -1 goes full screen.
		return !inline || startStyle == null || startStyle[0] == -1;
	}

	// A video that may not play directly in the ad goes to the system's player
	boolean useExternalPlayer() {
		return !directPlay;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeBooleanArray(new boolean[] { inline, directPlay, autoPlay, showControl, loop, muted });
		// writeIntArray accepts null, and createIntArray reads that back as null.
		out.writeIntArray(startStyle);
		out.writeString(stopStyle);
		out.writeString(doneStyle);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
			PlayerProperties p = new PlayerProperties();
			boolean[] b = new boolean[6];
			in.readBooleanArray(b);
			p.setProperties(b[0], b[1], b[2], b[3], b[4], in.createIntArray(), in.readString(), in.readString(), b[5]);
			return p;
		}

		public Object[] newArray(int size) {
			return new PlayerProperties[size];
		}
	};
}
