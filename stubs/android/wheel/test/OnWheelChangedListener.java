// Stand-in for android-wheel's change listener (repackaged as android.wheel.test).
package android.wheel.test;

public interface OnWheelChangedListener {

	/** The wheel's current item went from oldValue to newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
