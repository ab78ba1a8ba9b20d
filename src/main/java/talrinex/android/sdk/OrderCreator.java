/*
 * Rebuilds Order objects from a Parcel for the Parcelable mechanism. Fields are read in a fixed
 * sequence: an id-like string for the constructor, then title, description, remark, price, count
 * and extra.
 */
package talrinex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderCreator implements Parcelable.Creator{
	/**
	 * Same reading steps as createFromParcel. Parcel values carry no names, so this sequence must
	 * match the order in which an Order was written, or fields get swapped values.
	 */
	private static Order readOrder(Parcel parcel){
		String s = parcel.readString();
		Order order = new Order(s, (byte) 0);
		order.title = parcel.readString();
		order.description = parcel.readString();
		order.remark = parcel.readString();
		order.price = parcel.readInt();
		order.count = parcel.readInt();
		order.extra = parcel.readString();
		return order;
	}
	/**
	 * Sized array for typed callers; newArray below returns the same kind of array.
	 */
	private static Order[] newOrderArray(int i){
	    return new Order[i];
	}
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
	    String s = parcel.readString();
	    Order order = new Order(s, (byte) 0);
	    order.title = parcel.readString();
	    order.description = parcel.readString();
	    order.remark = parcel.readString();
	    order.price = parcel.readInt();
	    order.count = parcel.readInt();
	    order.extra = parcel.readString();
	    return order;
	}

	@Override
	public final Object[] newArray(int i)
	{
	    return new Order[i];
	}
}
