/*
 * Full-screen dialog that fills its list from a ListLoader in the background. show hides the list,
 * shows the progress indicator and sends a message to a BackgroundHandler. On that handler's
 * thread filterMessage runs the loader, and the message it returns reaches handleMessage on the
 * main thread, which reads loader.getItems into the adapter or shows an empty message. Clicking a
 * row passes the item to loader.accept and dismisses the dialog, and dismissing releases the
 * worker and clears the adapter cache.
 */
package com.z.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog with a list and a progress indicator.
 */
public final class ListDialog<E> implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, MessageFilter {
	Dialog dialog;
	private ViewHolderAdapter<E> adapter;
	private ListLoader<E> loader;
	private BackgroundHandler worker;
	


	
	@Override
	public Message filterMessage( Message m) {
		loader.run();
		Message nm =  null;
		if (worker != null)
			nm =  worker.obtainMessage(0);
		return nm;
	}
	
	
	public void show() {

		View v = dialog.findViewById(android.R.id.list);
		if (v !=null) {
			v.setVisibility(View.GONE);
		}
		View progress = dialog.findViewById(android.R.id.progress);
		if (progress!=null) {
			((View) progress.getParent()).setVisibility(View.VISIBLE);
		}
		// The worker is created lazily and nulled on dismiss, so each show after a dismiss starts
		// a fresh background thread.
		if (worker == null) {
			worker = new BackgroundHandler(this);
		}
		
		dialog.show();
		// filterMessage ignores the payload values; any message triggers one load.
		worker.sendPayload(0, 0, 0, 0);
	}

	public void selectItem(int i) {
		if (adapter != null)
			adapter.select(i);
	}

	public void setTitle(CharSequence title) {

		View tv = dialog.findViewById(android.R.id.title);
		if (tv != null) {

			TextView textView = (TextView) tv;

			textView.setText(title);
		}
	}

	public void filter(String query) {
		// A null or empty query is ignored and the adapter is not called.
		if (!TextUtils.isEmpty(query) && adapter != null) {
			adapter.filter(query);
		}
	}

	private ListDialog(Class<? extends ItemHolder> holderIntf, Context context,
			int layoutId, ListLoader<E> loader
	) {
		this(holderIntf, context, layoutId, loader,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public ListDialog(Class<? extends ItemHolder> holderIntf, Context context,
			int layoutId, ListLoader<E> loader2, int height) {
		
		int theme = 0;
		// Uses the Holo theme from API 11 and the older light theme below that.
		if (Build.VERSION.SDK_INT >= 11) {
			theme = android.R.style.Theme_Holo_NoActionBar_Fullscreen;
		} else {
			theme = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
		}
		this.dialog = new Dialog(context, theme);
			
		android.view.WindowManager.LayoutParams wlp = dialog.getWindow()
				.getAttributes();

		// Full width with the caller's height; the private constructor passes WRAP_CONTENT.
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = height;
		wlp.dimAmount = 0.4f;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));	
		dialog.getWindow().setAttributes(wlp);
		dialog.setContentView(layoutId);
		dialog.setOnDismissListener(this);
		View v = dialog.findViewById(android.R.id.list);


		// The adapter exists only if the layout has a ListView with android.R.id.list, which is
		// why selectItem, filter and handleMessage check it for null.
		if (v != null) {
			if (ListView.class.isInstance(v)) {
				ListView list = (ListView) v;
				adapter = new ViewHolderAdapter<E>(holderIntf);
				list.setAdapter(adapter);
				list.setOnItemClickListener(this);
			}
		}

		View closeButton = dialog.findViewById(android.R.id.closeButton);
		if (closeButton != null) {
			closeButton.setOnClickListener(new DismissClickListener(this));
		}

		this.loader = loader2;
	}

	public void setMessage(CharSequence message) {
		View tv = dialog.findViewById(android.R.id.message);
		if (tv != null) {
			TextView textView = (TextView) tv;
			textView.setText(message);
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		
		if ((dialog != null) && (loader != null)) {
			if (adapter != null)
				adapter.clear();
			List<E> items = loader.getItems();
			if (items != null && !items.isEmpty()) {
				if (adapter != null)
					adapter.setItems(items);
				View list = dialog.findViewById(android.R.id.list);
				if (list != null)
					list.setVisibility(View.VISIBLE);
				View progress = dialog.findViewById(android.R.id.progress);
				if (progress != null) {
					((View) progress.getParent()).setVisibility(View.GONE);
				}
			} else {
				View progress = dialog.findViewById(android.R.id.progress);
				if (progress != null)
					progress.setVisibility(View.INVISIBLE);
				
				this.setMessage("没有数据");
			}
		}
			return true;
	}


	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Exceptions from release or cache clearing are caught and ignored so they do not escape
		// the dismiss callback.
		try {
			if (worker != null)
				worker.release();
			worker = null;
			ViewHolderAdapter.clearCache();
		} catch (Exception e) {
			
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The cast assumes the adapter holds E items. The result of accept is ignored, and the
		// dismiss that follows also runs the onDismiss cleanup.
		if (loader != null) {
			Object item = adapter.getItemAtPosition(pos);

			loader.accept((E) item);
			this.dialog.dismiss();
		}

	}

}
