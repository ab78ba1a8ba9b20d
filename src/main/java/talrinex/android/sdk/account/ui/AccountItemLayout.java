/*
 * Stacks an icon above a text label, centering each one horizontally and the pair vertically
 * inside the padding. onMeasure sizes the group from its children, and onLayout then places them
 * using their measured sizes, so measuring must happen before layout. spacing is the gap between
 * the icon and the label, and both passes count it.
 */
package talrinex.android.sdk.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class AccountItemLayout extends ViewGroup {

    private ImageView icon;
    private TextView label;

    private int spacing;

    private AccountItemLayout(Context context) {
        super(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.label = new TextView(context);
        this.label.setLayoutParams(params);
        this.icon = new ImageView(context);
        this.icon.setLayoutParams(params);
        this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        addView(this.icon);
        addView(this.label);
    }

    private AccountItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setLabelColor(int color) {
        this.label.setTextColor(color);
    }

    private void setLabelText(CharSequence text) {
        this.label.setText(text);
    }

    private void setSpacing(int space) {
        this.spacing = space;
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right,
            int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // This is the content box inside the padding; positions below are relative to this view,
        // so left and top restart at the padding.
        int width = right - left - paddingLeft - paddingRight;
        int height = bottom - top - paddingTop - paddingBottom;
        // 开始布局，icon
        top = paddingTop;
        left = paddingLeft;
        int iconH = this.icon.getMeasuredHeight();
        int iconW = this.icon.getMeasuredWidth();
        int iconL = left;
        int iconR = left + width;
        int iconB = top + iconH;
        // Center the icon when there is spare width: width 100 and iconW 40 give iconL = left +
        // 30. Otherwise the icon spans the whole content width.
        if (width > iconW) {
            iconL = left + (width - iconW) / 2;
            iconR = iconL + iconW;
        }
        int labelH = this.label.getMeasuredHeight();
        int labelW = this.label.getMeasuredWidth();
        // dH is the free vertical space; when it is positive, half of it goes above the icon to
        // center the pair. Example: height 200, icon 48, label 20 and spacing 8 give dH 124, so
        // top moves down 62. When the content overflows, the icon stays at the top padding.
        int dH = height - labelH - this.spacing - iconH;
        if (dH > 0) {
            top = top + dH / 2;
            iconB = top + iconH;
        }
        this.icon.layout(iconL, top, iconR, iconB);
        int labelL = left;
        int labelR = left + width;
        if (width > labelW) {
            labelL = labelL + (width - labelW) / 2;
            labelR = labelL + labelW;
        }
        // The label always starts spacing pixels below the icon's bottom edge.
        int labelT = iconB + this.spacing;
        int labelB = labelT + labelH;
        this.label.layout(labelL, labelT, labelR, labelB);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 计算view的大小
        int count = getChildCount();
        int maxWidth = 0;
        int totalHeight = 0;
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child is measured with this group's own specs, and spacing is added once per
            // child, so two children add twice the spacing to the height.
            child.measure(widthSpec, heightSpec);
            totalHeight = totalHeight + child.getMeasuredHeight() + this.spacing;
            if (child.getMeasuredWidth() > maxWidth) {
                maxWidth = child.getMeasuredWidth();
            }
        }
        int oH = totalHeight + getPaddingTop() + getPaddingBottom();
        int oW = maxWidth + getPaddingLeft() + getPaddingRight();
        // 与LayutParams冲突的时候，优先使用LayutParams
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only positive sizes override; MATCH_PARENT and WRAP_CONTENT are negative constants, so
        // they keep the content-based size.
        oW = params.width > 0 ? params.width : oW;
        oH = params.height > 0 ? params.height : oH;
        setMeasuredDimension(oW, oH);
    }

}
