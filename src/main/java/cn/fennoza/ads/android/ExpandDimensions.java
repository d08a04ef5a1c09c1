/*
 * Parcels the four values as one int array in the order x, y, width, height. createFromParcel
 * reads them back in that same order and expects at least four entries, so the two sides must
 * change together.
 */
package cn.fennoza.ads.android;

import android.os.Parcel;
import android.os.Parcelable;

// Position and size of the expanded ad or of a video; negative values ask for the full screen
public final class ExpandDimensions implements Parcelable
{
	public int x;
	public int y;
	public int width;
	public int height;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeIntArray(new int[] { x, y, width, height });
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
			int[] v = in.createIntArray();
			ExpandDimensions d = new ExpandDimensions();
			d.x = v[0];
			d.y = v[1];
			d.width = v[2];
			d.height = v[3];
			return d;
		}

		public Object[] newArray(int size) {
			return new ExpandDimensions[size];
		}
	};
}
