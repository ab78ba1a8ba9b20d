/*
 * Shows a tutorial overlay built from four image views and picks its pages from the "Type" string
 * extra. For "main", touches step from test1 to test2 to test3 and then close the screen; for
 * "down", only test4 shows and the next touch closes it. onTouchEvent keeps `i` as the index of
 * the page on screen and `firstime` as the time of the last accepted step. A touch counts only if
 * more than one second has passed since that step.
 */
package com.talrinex.jiyouce.cc.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrinex.gamebox.R;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends Activity{
	private int i=0;
	private long firstime = 0;
	private ImageView test1,test2,test3,test4;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.cc_guide_layout);
		type = getIntent().getStringExtra("Type");
		test1 = (ImageView) findViewById(R.id.test1);
		test2 = (ImageView) findViewById(R.id.test2);
		test3 = (ImageView) findViewById(R.id.test3);
		test4 = (ImageView) findViewById(R.id.test4);
		// The "Type" extra must be present, because equals is called on it here and again in
		// onTouchEvent; any other value leaves the views as the layout declares them.
		if(type.equals("main")){
			test1.setVisibility(View.VISIBLE);
			test2.setVisibility(View.GONE);
			test3.setVisibility(View.GONE);
			test4.setVisibility(View.GONE);
		}else if(type.equals("down")){
			test1.setVisibility(View.GONE);
			test2.setVisibility(View.GONE);
			test3.setVisibility(View.GONE);
			test4.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long secondtime= System.currentTimeMillis();
		if(type.equals("main")){
			if(i==0){
				// firstime starts at 0, so the first touch always passes. After a step at time t,
				// a touch at t+800 ms is ignored and one at t+1200 ms advances. Every touch event
				// that reaches the activity lands here, so this gap also stops the several events
				// of one gesture from skipping pages.
				if(secondtime-firstime>1000){
					test1.setVisibility(View.GONE);
					test2.setVisibility(View.VISIBLE);
					test3.setVisibility(View.GONE);
					firstime = System
					.currentTimeMillis();
					i++;
				}
			}else if(i==1){
				if(secondtime-firstime>1000){
					test1.setVisibility(View.GONE);
					test2.setVisibility(View.GONE);
					test3.setVisibility(View.VISIBLE);
					firstime = System
					.currentTimeMillis();
					i++;
				}
			}else if(i==2){
				if(secondtime-firstime>1000){
					firstime = System.currentTimeMillis();
					finish();
				}
			}
		}else{
			// In "down" mode firstime is never updated and stays 0, so the first touch closes the
			// screen.
			if(secondtime-firstime>1000){
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
	public void finish() {
		super.finish();
	}
}
