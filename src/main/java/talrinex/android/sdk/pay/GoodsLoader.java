/*
 * Runnable that builds one card view per cart item and passes each to the owner's handler as a
 * message with what 1 and the view as obj. After all cards are built it sends what 2. Before
 * building, it sets the owner's columnWidth to the screen width minus twice the gx2_fh_30
 * dimension, divided by the item count capped at 4.
 */
package talrinex.android.sdk.pay;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class GoodsLoader
	implements Runnable
{
	final ChargeDialog owner;
	private final Resources resources;
	private final com.z.core.Item[] goodsArray;
	private final String packageName;
	
	GoodsLoader(ChargeDialog dialog, Resources resources, String packageName, com.z.core.Item[] cartItems)
	{
		owner = dialog;
		this.resources = resources;
		this.packageName = packageName;
		goodsArray = cartItems;
	}

	public final void run()
	{
		LayoutInflater layoutInflater = owner.getLayoutInflater();
		int cardsDetailId = PayController.getResourceId(40);
		owner.columnWidth = resources.getDisplayMetrics().widthPixels - 2 * resources.getDimensionPixelSize(resources.getIdentifier("gx2_fh_30", "dimen", packageName));
		// Example: a width of 1080 and a dimension of 30 leave 1020, which gives 255 per column
		// for five items. An empty array would divide by zero.
		owner.columnWidth = (owner.columnWidth / (goodsArray.length > 4 ? 4 : goodsArray.length));
		for(com.z.core.Item goods : goodsArray)
		{
			View view = layoutInflater.inflate(cardsDetailId, owner.cardListContainer, Boolean.FALSE.booleanValue());
			owner.accountHelper.bindWithId(view, goods.<Integer>getValue(6));
			int iconId = resources.getIdentifier(goods.getString(4), "drawable", packageName);
			ImageView iconImage = (ImageView)view.findViewById(android.R.id.icon);
			iconImage.setImageResource(iconId);
			TextView label = (TextView)view.findViewById(android.R.id.text1);
			label.setText(goods.getString(1));
			if(owner.handler != null)
				owner.handler.obtainMessage(1, view).sendToTarget();
		}
		if(owner.handler != null)
			owner.handler.obtainMessage(2).sendToTarget();
	}
}
