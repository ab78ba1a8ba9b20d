/*
 * Binds one Account row of a list adapter to an icon and two text lines. initViews must run first,
 * finding the views by the platform ids icon, text1 and text2. bind then shows the third-party
 * nickname and openId when there is a third-party account, and otherwise the account name and user
 * id. The icon comes from the account picture, or else from the icon ids that AccountListLoader
 * keeps in static fields.
 */
package talrinex.android.sdk.account.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.z.core.ItemHolder;
import com.z.core.ViewHolderAdapter;
import com.share.core.third.ThirdPartyAccount;

import talrinex.android.sdk.account.Account;

public final class AccountItemHolder extends ItemHolder {

    private ImageView iconView;
    private TextView nameView;
    private TextView subView;

    @Override
    public void initViews(View view, View.OnClickListener listener) {
        this.iconView = (ImageView) view.findViewById(android.R.id.icon);
        this.nameView = (TextView) view.findViewById(android.R.id.text1);
        this.subView = (TextView) view.findViewById(android.R.id.text2);
    }

    @Override
    public void bind(ViewHolderAdapter<?> adapter, int index) {
        Account account = (Account) adapter.getItem(index);
        ThirdPartyAccount third = account.getThird();
        if (third != null) {
            this.nameView.setText(third.nickname);
            this.subView.setText(third.openId);
        } else {
        	this.nameView.setText(account.getName());
        	// Concatenating with "" turns the numeric user id into text for the second line.
        	this.subView.setText(""+account.getUserId());
        }
        String pic=account.getPicture();
        if (!TextUtils.isEmpty(pic)) {
        	adapter.loadImage(this.iconView, pic, true);
        } else {
            if (third != null) {
                // SparseIntArray.get gives 0 for a platform with no entry, so an unknown platform
                // sets resource id 0.
                int drawableId = AccountListLoader.thirdIcons.get(third.platform);
                this.iconView.setImageResource(drawableId);
            } else {
                this.iconView.setImageResource(AccountListLoader.defaultIcon);
            }
               
        }
    }

}
