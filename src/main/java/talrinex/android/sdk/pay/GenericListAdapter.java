/*
 * Holds items of type T for a ListView-style widget and leaves row creation and binding to
 * subclasses. getView reuses a passed-in row or asks createView for a new one, then calls bindView
 * for non-null items. Each method that changes the list calls notifyDataSetChanged so the widget
 * redraws.
 */
package talrinex.android.sdk.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public abstract class GenericListAdapter<T> extends BaseAdapter {
	protected final LayoutInflater inflater;

	protected final ArrayList<T> items;

	public GenericListAdapter(LayoutInflater layoutinflater) {
		inflater = layoutinflater;
		items = new ArrayList<T>();
	}

	private T getItemAt(int position) {
		return items.get(position);
	}

	private void addItem(T obj) {
		if (obj != null) {
			items.add(obj);
			notifyDataSetChanged();
		}
	}

	private void sortItems(Comparator<T> comparator) {
		Collections.sort(items, comparator);
		notifyDataSetChanged();
	}

	protected abstract void bindView(T t, View view);

	protected abstract View createView(ViewGroup viewgroup);

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public final void addAll(T[] t) {
		if (t != null && t.length > 0) {
			// An empty or null array adds nothing, but the change notice is still sent.
			items.addAll(Arrays.asList(t));
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position itself serves as the row id.
	 */
	public long getItemId(int id) {
		return (long) id;
	}

	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = createView(viewgroup);
		}
		T t = items.get(position);
		if (t != null) {
			bindView(t, view);
		}
		return view;
	}
}
