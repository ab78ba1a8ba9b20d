/*
 * Rebuilds a GxShareBuilder from a Parcel. The fields are read in a fixed order, so the code that
 * writes the parcel must use the same order.
 */
package talrinex.android.sdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

final class GxShareBuilderCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    GxShareBuilder gxshareoptions = new GxShareBuilder();
    // The channel bits come first, as an int, and are wrapped in a ShareChannel.
    gxshareoptions.channel = new ShareChannel(parcel.readInt(), (byte)0);
    gxshareoptions.title = parcel.readString();
    gxshareoptions.content = parcel.readString();
    gxshareoptions.linkUrl = parcel.readString();
    gxshareoptions.imageUrl = parcel.readString();
    // A flag of 1 means a Bitmap parcelable follows; any other value leaves image unset.
    int i = parcel.readInt();
    if (i == 1) {
      gxshareoptions.image = (Bitmap)parcel.readParcelable(Bitmap.class.getClassLoader());
    }
    return gxshareoptions;
  }

  @Override
  public final Object[] newArray(int i) {
    return new GxShareBuilder[i];
  }

}
