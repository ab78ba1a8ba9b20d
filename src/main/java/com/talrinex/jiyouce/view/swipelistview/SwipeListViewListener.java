/*
 * Callbacks a swipe-enabled list reports to its owner. They cover rows starting to open or close
 * and finishing, with the side involved, movement, dismissed positions, choice start, change and
 * end, reaching the first or last item, front or back view clicks, and a per-position swipe mode
 * query.
 */
package com.talrinex.jiyouce.view.swipelistview;

public interface SwipeListViewListener {
	public abstract void onOpened(int position, boolean toRight);
	void onStartOpen(int position, int action, boolean right);
	void onStartClose(int position, boolean right);

	public abstract void onClosed(int position, boolean fromRight);
	public abstract void onListChanged();
	public abstract void onMove(int position, float x);
	public abstract void onDismiss(int[] reverseSortedPositions);
	public abstract void onChoiceChanged(int position, boolean selected);
	public abstract void onChoiceStarted();
	public abstract void onChoiceEnded();
    public abstract void onFirstListItem();
	public abstract void onLastListItem();
	void onClickFrontView(int position);
	public abstract void onClickBackView(int position);
	public abstract int onChangeSwipeMode(int position);

}
