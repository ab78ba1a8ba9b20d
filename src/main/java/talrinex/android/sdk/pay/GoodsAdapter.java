/*
 * List adapter that lays one flat position range over three sources: header rows kept in a
 * SparseArray keyed by their own position, then goods items, then fixed amounts. Header rows use
 * view type 0 and the header layout, while goods and amounts share type 1 and the item layout.
 * getView subtracts the headers before a position to get an index into goods, and any index past
 * the goods selects an amount. Selection is held as selectedGoods, compared by identity, and
 * selectedAmount, compared by value.
 */
package talrinex.android.sdk.pay;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GoodsAdapter
	extends BaseAdapter
{
	int[] amounts;
	private LayoutInflater inflater;
	List<com.z.core.Item> goodsList = new ArrayList<com.z.core.Item>();
	com.z.core.Item selectedGoods;
	/**
	 * Keys are list positions, so a header is placed by where it should appear, not by the order
	 * it was added.
	 */
	SparseArray<String> headers = new SparseArray<String>(3);
	/**
	 * This is -1 until selectAmount runs. An amount row is checked when its value equals this one,
	 * so duplicate amounts are checked together.
	 */
	int selectedAmount = -1;
	private boolean animate;
	int animationRes;
	private final int headerLayoutRes;
	CardType callback;
	private final int itemLayoutRes;
	int selectionFlags;
	
	public GoodsAdapter(LayoutInflater inflater, int itemLayoutRes, int headerLayoutRes)
	{
		this.itemLayoutRes = itemLayoutRes;
		this.headerLayoutRes = headerLayoutRes;
		this.inflater = inflater;
	}

	private int countHeadersBefore(int position)
	{
		int count = 0;
		if (headers.size() > 0)
		{
			int i = headers.size();
			for (int j = 0; j < i; j++)
				if (headers.keyAt(j) < position)
					count++;
		}
		return count;
	}

	/**
	 * With several headers this binary searches the ascending SparseArray keys. With one header it
	 * compares that key directly, and with none it returns false.
	 */
	final boolean isHeader(int position)
	{
		boolean found = true;
		int i = 0;
		int j = headers.size();
		if (j == 0)
			found = Boolean.FALSE.booleanValue();
		else if (j != 1)
		{
			// 二分查找表头位置
			int k = j - 1;
			while (i <= k)
			{
				// Addition binds tighter than >>>, so this is (i + k) >>> 1, the midpoint computed
				// with an unsigned shift.
				int m = i + k >>> 1;
				int diff = headers.keyAt(m) - position;
				if (diff < 0)
					i = m + 1;
				else if (diff <= 0)
					return Boolean.TRUE.booleanValue();
				else
					k = m - 1;
			}
			found = Boolean.FALSE.booleanValue();
		}
		else if (headers.keyAt(0) != position)
			found = Boolean.FALSE.booleanValue();
		return found;
	}

	public final void clear()
	{
		amounts = null;
		goodsList.clear();
		headers.clear();
		selectedGoods = null;
		selectedAmount = -1;
		selectionFlags = 0;
	}

	public final void addGoods(com.z.core.Item item)
	{
		goodsList.add(item);
	}

	/**
	 * Always puts the header at position 1, so row 0 is the first goods item, or the first amount
	 * when there are no goods.
	 */
	public final void setHeaderText(String text)
	{
		headers.put(1, text);
	}

	public final void setAnimate(boolean enabled)
	{
		animate = enabled;
	}

	public final void setAmounts(int[] amountArray)
	{
		amounts = amountArray;
	}

	public final void addAllGoods(com.z.core.Item[] goods)
	{
		goodsList.addAll(Arrays.asList(goods));
	}

	public final boolean isSelected(int identifier)
	{
		return selectionFlags == identifier;
	}

	public final void clearSelectionFlag()
	{
		selectionFlags = 0x80000;
	}
	
	public final void selectAmount(int position)
	{
		// Assumes all headers come before the amounts. For example, one header, two goods and
		// position 3 give amounts[3 - 3], which is amounts[0].
		selectedAmount = amounts[(position - (goodsList.size() + headers.size()))];
		notifyDataSetChanged();
	}

	public final int getCount()
	{
		int i = goodsList.size();
		int j = headers.size();
		int k = amounts == null ? 0 : amounts.length;
		return i + j + k;
	}

	public final Object getItem(int position)
	{
		return null;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final int getItemViewType(int position)
	{
		return headers.size() > 0 && isHeader(position) ? 0 : 1;
	}

	public final View getView(int itemPosition, View convertView, ViewGroup parent)
	{
		int itemType = getItemViewType(itemPosition);
		GoodsViewHolder holder = null;
		if (convertView == null)
		{
			// ListView only hands back a convertView of the same view type, so the holder in its
			// tag matches the layout inflated here.
			convertView = inflater.inflate(itemType == 0 ? headerLayoutRes : itemLayoutRes, parent, Boolean.FALSE.booleanValue());
			holder = new GoodsViewHolder(convertView, itemType);
			convertView.setTag(holder);
		}
		else
			holder = (GoodsViewHolder)convertView.getTag();
		if (animate)
			convertView.setAnimation(AnimationUtils.loadAnimation(parent.getContext(), animationRes));
		if (itemType == 0)
			holder.textView.setText(headers.get(itemPosition));
		else
		{
			int count;
			int size;
			if (headers.size() > 0)
			{
				count = 0;
				size = headers.size();
				for (int i = 0; i < size; i++)
					if (headers.keyAt(i) < itemPosition)
						count++;
			}
			else
				count = 0;
			// Example: with a header at 1 and two goods, position 2 has one header before it, so
			// index 1 selects the second goods item.
			int index = itemPosition - count;
			int goodsCount = goodsList.size();
			if ((!goodsList.isEmpty()) && (index < goodsCount))
			{
				com.z.core.Item goods = goodsList.get(index);
				// Slot 4 holds either a drawable name or an already resolved Integer id. A name is
				// looked up once and written back as an Integer, so later binds skip the lookup.
				Object iconObj = goods.get(4);
				Integer iconId = null;
				if (!(iconObj instanceof String))
					iconId = (Integer)iconObj;
				else
				{
					Resources resources = convertView.getResources();
					String name = String.valueOf(iconObj);
					String packageName = convertView.getContext().getPackageName();
					int resId = resources.getIdentifier(name, "drawable", packageName);
					iconId = Integer.valueOf(resId);
					goods.put(4, iconId);
				}
				holder.iconView.setImageResource(iconId.intValue());
				holder.iconView.setVisibility(0);
				String name = goods.getString(1);
				if (name == null)
					name = "";
				holder.textView.setText(name);
				holder.textView.setTextColor(ChargeDialog.DEFAULT_TEXT_COLOR);
				if (selectedGoods != null && selectedGoods == goods)
					holder.checkView.setVisibility(0);
				else
					holder.checkView.setVisibility(8);
			}
			else
			{
				int position = index - goodsCount;
				int amount = amounts[position];
				holder.iconView.setVisibility(8);
				holder.textView.setText("￥" + amount);
				if (amount == selectedAmount)
				{
					holder.textView.setTextColor(Color.RED);
					holder.checkView.setVisibility(0);
				}
				else
				{
					holder.textView.setTextColor(ChargeDialog.DEFAULT_TEXT_COLOR);
					holder.checkView.setVisibility(8);
				}
			}
		}
		return convertView;
	}

	public final int getViewTypeCount()
	{
		return 2;
	}
}
