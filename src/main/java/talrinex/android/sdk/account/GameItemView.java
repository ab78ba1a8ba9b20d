/*
 * Holds and fills the views of one game row in the list. initViews finds the title, icon and
 * action button by platform ids and attaches the given click listener to the button. bind then
 * fills them from the GameInfo at the given adapter position, so initViews must run first on each
 * holder.
 */
package talrinex.android.sdk.account;

import android.app.DownloadManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.z.core.ItemHolder;
import com.z.core.ViewHolderAdapter;
import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.model.PagedResult;

public final class GameItemView extends ItemHolder {

    private TextView titleView;
    private ImageView iconView;
    private Button actionButton;

    @Override
    public final void initViews(View container, OnClickListener listener) {
        titleView = (TextView) container.findViewById(android.R.id.message);
        iconView = (ImageView) container.findViewById(android.R.id.icon);
        actionButton = (Button) container.findViewById(android.R.id.button1);
        actionButton.setOnClickListener(listener);
    }

    @Override
    public final void bind(ViewHolderAdapter<?> container, int position) {
        GameInfo item = (GameInfo) container.getItem(position);
        titleView.setText(item.getAppName());
        container.loadImage(iconView, item.getPicUrl(), Boolean.TRUE);

        // The tag must stay the plain adapter position, because the click handlers cast it back to
        // an Integer and pass it to adapter.getItem.
        actionButton.setTag(position);
        // rank holds a DownloadManager status code, not a ranking; handleMessage copies it from
        // stored download records and onValue sets it.
        int count = item.rank;

        // STATUS_SUCCESSFUL is set by onValue when a download finishes and shows "安装"; SDK_MODE shows
        // "取消"; any other state hides the button.
        if (count == DownloadManager.STATUS_SUCCESSFUL) {
            actionButton.setVisibility(TextView.VISIBLE);
            actionButton.setText("安装");
        } else if (count == PagedResult.SDK_MODE) {
            actionButton.setVisibility(TextView.VISIBLE);
            actionButton.setText("取消");
        } else {
            actionButton.setVisibility(TextView.GONE);
        }
    }
}
