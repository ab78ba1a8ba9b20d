/*
 * Dismisses the owning ListDialog's dialog on click; ListDialog attaches it to its close button.
 */
package com.z.core;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {


		final ListDialog owner;

		DismissClickListener(ListDialog owner) {
			this.owner = owner;
		}

		@Override
		public final void onClick(View view) {
	
			owner.dialog.dismiss();
			
		}

}
