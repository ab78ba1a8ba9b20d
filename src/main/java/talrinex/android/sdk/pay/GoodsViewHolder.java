/*
 * Holds the child views of one list row, so getView can rebind recycled rows without looking the
 * views up again.
 */
package talrinex.android.sdk.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 *  cache the views in the convertView
 */
final class GoodsViewHolder
{
	TextView textView;
	ImageView iconView;
	/**选中标记*/
	ImageView checkView;
	
	public GoodsViewHolder(View view, int viewType)
	{
		// A header row's root is itself the TextView, so iconView and checkView stay null for it.
		if (viewType == 0)
			textView = ((TextView)view);
		else
		{
			iconView = ((ImageView)view.findViewById(android.R.id.icon));
			textView = ((TextView)view.findViewById(android.R.id.message));
			checkView = ((ImageView)view.findViewById(android.R.id.icon1));
		}
	}
}
