/*
 * JsonParser fills the public fields by name, so backgroundColor may come as a "#rrggbb" string.
 * The parcel holds the two booleans as one array, then the colour, then the opacity.
 * createFromParcel reads them in that order into a two-slot array, so a new field means changing
 * both sides.
 */
package cn.fennoza.ads.android;

import android.os.Parcel;
import android.os.Parcelable;

// Options of the expanded ad
public final class ExpandProperties implements Parcelable
{
	public boolean useBackground;
	public int backgroundColor;
	public float backgroundOpacity;
	public boolean useCustomClose;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeBooleanArray(new boolean[] { useBackground, useCustomClose });
		out.writeInt(backgroundColor);
		out.writeFloat(backgroundOpacity);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
			boolean[] b = new boolean[2];
			in.readBooleanArray(b);
			ExpandProperties p = new ExpandProperties();
			p.useBackground = b[0];
			p.useCustomClose = b[1];
			p.backgroundColor = in.readInt();
			p.backgroundOpacity = in.readFloat();
			return p;
		}

		public Object[] newArray(int size) {
			return new ExpandProperties[size];
		}
	};
}
