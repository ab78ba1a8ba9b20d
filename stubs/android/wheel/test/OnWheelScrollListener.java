// Stand-in for android-wheel's scroll listener (repackaged as android.wheel.test).
package android.wheel.test;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
