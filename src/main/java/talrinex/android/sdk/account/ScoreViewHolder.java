/*
 * Row binder for achievement lists. initViews keeps references to the row's text, score and icon
 * views, and bind fills them from the adapter's Achievement at a position, loading the icon
 * through the adapter.
 */
package talrinex.android.sdk.account;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.z.core.ItemHolder;
import com.z.core.ViewHolderAdapter;
import talrinex.android.sdk.model.Achievement;

public final class ScoreViewHolder extends ItemHolder {
	/**
	 * A single grayscale filter, built the first time it is needed and shared by every row.
	 */
	private static ColorMatrixColorFilter colorFilter;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView iconImageView;
	private TextView scoreView;

	@Override
	public final void initViews(View convertView, View.OnClickListener onClickListener) {
		titleView = (TextView) convertView.findViewById(android.R.id.text1);
		descriptionView = (TextView) convertView
				.findViewById(android.R.id.text2);
		scoreView = (TextView) convertView.findViewById(android.R.id.message);
		iconImageView = (ImageView) convertView.findViewById(android.R.id.icon);
	}

	@Override
	public final void bind(ViewHolderAdapter<?> adapter, int position) {
		Achievement item = (Achievement) adapter.getItem(position);
		titleView.setText(item.getAchievementName());
		descriptionView.setText(item.getConditions());
		adapter.loadImage(this.iconImageView, item.getPic(), Boolean.TRUE);

		// 未达成且不属于应用的成就以灰色图标显示
		if (!item.hasAppId() && !item.isReached()) {

			if (colorFilter == null) {
				ColorMatrix cm = new ColorMatrix();
				// A saturation of 0 removes all colour, which turns the icons grey.
				cm.setSaturation(0);
				colorFilter = new ColorMatrixColorFilter(cm);
			}
			iconImageView.setColorFilter(colorFilter);
		} else {
			// Rows are recycled, so a reached or app-owned row must clear any grey filter left by
			// an earlier item.
			iconImageView.setColorFilter(null);
		}
		// With an app id the score reads point over allPoint, for example 3/10; without one, only
		// the point is shown.
		if (item.hasAppId()) {
			scoreView
					.setText(String.format("%d/%d", item.getPoint(), item.allPoint));
		} else {
			scoreView.setText(String.valueOf(item.getPoint()));
		}
		scoreView.setVisibility(View.VISIBLE);
	}
}
