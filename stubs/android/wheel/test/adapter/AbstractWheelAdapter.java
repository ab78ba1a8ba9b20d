// Stand-in for android-wheel's adapter base (repackaged as android.wheel.test.adapter): the
// items a WheelView shows.
package android.wheel.test.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {

	public abstract int getItemsCount();

	/** The view for item index; convertView is an earlier view to reuse, or null. */
	public abstract View getItem(int index, View convertView, ViewGroup parent);
}
