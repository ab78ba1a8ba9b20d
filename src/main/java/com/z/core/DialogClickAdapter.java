/*
 * Turns a view click into a DialogInterface click, passing the held dialog and the clicked view's
 * id as the which argument.
 */
package com.z.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

 final class DialogClickAdapter   implements View.OnClickListener {

	 private final DialogInterface.OnClickListener listener;
	 private final Dialog dialog ;
	 
	 DialogClickAdapter(DialogInterface.OnClickListener l, Dialog d  ) {
		 this.listener = l;
		 this.dialog = d;
	 }
	@Override
	public final void onClick(View  v) {
		listener.onClick(dialog, v.getId());
	}

}
