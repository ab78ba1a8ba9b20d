/*
 * Draws its image as a circle with a white ring and a soft outer edge. onDraw clips the canvas to
 * the largest centred circle and lets ImageView draw inside it. It then strokes a white ring on
 * the rim and masks the result with a radial gradient.
 */
package com.talrinex.jiyouce.cc.usercenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfileImageView extends ImageView {

	private Path mPath = new Path();
	public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// FIT_XY stretches the image over the whole view, so the circle is cut from a stretched
		// image, not a cropped one.
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
	public ProfileImageView(Context context) {
		this(context, null);
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int widthX = getMeasuredWidth();
		int heightY = getMeasuredHeight();
		// The division is done in integers before conversion, so a width of 101 gives a centre of
		// 50, not 50.5.
		float cxy = widthX/2;
		float cyxy = heightY/2;
		float rxy;
		// Takes the smaller half so the circle fits a non-square view; 200x120 gives a radius of
		// 60.
		if(cxy<cyxy)
			rxy = cxy;
		else
			rxy = cyxy;
		
		Paint paint = new Paint();
		// Opaque almost to the rim, fading to transparent at the very edge
		RadialGradient mRGShaderIn = new RadialGradient(cxy, cyxy, rxy, new int[] {
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.WHITE,
				  Color.WHITE, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
				  
		Paint mPaintIn = new Paint();
		mPaintIn.setShader(mRGShaderIn);
		mPaintIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		mPath.reset();
		mPath.addCircle(cxy, cyxy, rxy, Path.Direction.CCW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		
		// The stroke is centred on the rim and the outer half falls outside the clip, so a radius
		// of 50 shows a ring 5 pixels wide.
		paint.setStrokeWidth(rxy/5);
		paint.setAntiAlias(true);//抗锯齿
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cxy, cyxy, rxy, paint);
		
		// With null positions the 22 colours are evenly spaced, so only the last 1/21 of the
		// radius fades. DST_IN scales what is already drawn by the gradient's alpha.
		canvas.drawCircle(cxy, cyxy, rxy, mPaintIn);
	}
}
