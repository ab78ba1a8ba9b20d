/*
 * An ImageButton that can paint a numeric badge near its top-right corner. setNotifContent stores
 * the count and calls invalidate, so the next onDraw repaints the badge. With a count of 0 only
 * the normal button is drawn.
 */
package com.talrinex.jiyouce.cc.usercenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class NotifImageButton extends ImageButton {

    // 用于绘制小圆点的画笔对象
    private Paint mPaint = new Paint();
    // 提示个数
    private int mNotifContent = 0;

    public NotifImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotifImageButton(Context context) {
        this(context, null);
    }

    public NotifImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置提示个数
     * 
     * @param content 个数
     */
    public void setNotifContent(int content) {
        this.mNotifContent = content;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any non-zero count is drawn as its decimal text, negative values included.
        if (mNotifContent != 0) {
            int width = getWidth(), height = getHeight();
            String strText = mNotifContent + "";
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            float textWidth = mPaint.measureText(strText);

            // 圆半径
            float r = width / 5;
            // The sizes scale with the view's width, and r comes from integer division. For a
            // width of 100: r = 20, the ring is 4 wide, the centre x is measuredWidth/1.55 ≈ 64.5
            // and the centre y is 21.
            float water = r / 5f;
            float left = getMeasuredWidth() / 1.55f;
            float top = r * 3f ;

            
            // 背景
            mPaint.setColor(Color.RED);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(left, 1 + r, r, mPaint);

            // 边框
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(water);
            canvas.drawCircle(left, 1 + r, r, mPaint);

            // 画数字
            mPaint.setTextAlign(Paint.Align.CENTER);
            Typeface font = Typeface.create("", Typeface.BOLD);
            mPaint.setTypeface(font);// 设置字体
            mPaint.setStrokeWidth(0.0F);
            canvas.drawText(strText, left, r + (mPaint.getTextSize() / 2) - 2f, mPaint);
        }
    }

}
