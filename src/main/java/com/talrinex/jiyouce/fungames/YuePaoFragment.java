/*
 * Runs a name-based score test screen. While idle, a background loop posts a tick to the handler
 * every two seconds, and the handler cycles preset sample results into the display. Tapping the
 * button with a name sends it to the server; the handler turns the reply into the shown score,
 * holding it back so the heart pulse lasts at least two seconds. isPlay picks between input mode
 * and result mode in buttonChange, and animate is the shared flag that keeps or ends the
 * background loop. Images are scaled against a 480×800 base by ratios that init computes first.
 */
package com.talrinex.jiyouce.fungames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.UmengSharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YuePaoFragment extends Fragment {

	ImageView open, imageView, openList;
	ImageView num_xin;
	TextView	playagain;
	/**
	 * True while a server result is on screen; buttonChange reads it to choose between share mode
	 * and input mode.
	 */
	boolean isPlay = false;
	TextView button, name1, result;
	ImageView num;
	EditText editText;
	Context context;
	/**
	 * Eleven slices cut from the digit strip by initNumBitmap; slot 0 is drawn for any character
	 * below '0', and slot d+1 for digit d.
	 */
	Bitmap[] iscore = new Bitmap [11];
	/**
	 * Same layout as iscore, cut from the grey strip and used for scores of zero or below.
	 */
	Bitmap[] iscore_hui = new Bitmap [11];
	/**
	 * item holds the latest server result, which both setResult and the share text read.
	 */
	YuePaoVo item, gameResult;
	/**
	 * Read by the AnimateTask loop on its worker thread; setting it false ends the loop after its
	 * current two-second sleep.
	 */
	boolean animate = true;
	List<YuePaoVo> items;
	/**
	 * Index of the next sample in items for the idle carousel; handler case 100 wraps it back to
	 * zero.
	 */
	int count;
	/**
	 * Milliseconds at which the last request was sent, used to hold the result back until two
	 * seconds have passed.
	 */
	long time;
	UmengSharedUtil umeng;
	ServerDao serverDao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		serverDao = new ServerDao(context);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (!isPlay) {
				startAnimate();
			}
		} else {
			animate = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the carousel loop while paused; onResume starts it again.
		animate = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the carousel only for a visible page with no result showing, and replays the
		// pull tab animation that init first started.
		if (!isPlay && getUserVisibleHint()) {
			startAnimate();
		}
		if (openList != null) {
			openList.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.translate_up_yuepao_rever);
			openList.startAnimation(animation);
		}
	}
	/**
	 * Screen width over 480 and height over 800; a 720×1280 screen gives 1.5 and 1.6. Set in init
	 * before any image is scaled.
	 */
	float ratio_width, ratio_height;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_yuepao, container, false);
		init(v);
		return v;
	}

	/**
	 * Rewires the button, replay link and open button for the current isPlay value; callers set
	 * isPlay first, then call this to switch modes.
	 */
	private void buttonChange() {
		if (isPlay) {
			animate = false;
			button.setBackgroundDrawable(scale(R.drawable.yuepao_bt2));
			button.setText("分享");
			num.setAlpha(255);
			playagain.setVisibility(View.VISIBLE);
			button.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					umeng = new UmengSharedUtil(context,"http://fungames.example/gameFun.aspx");
					// Scaling by 1/ratio_width brings the screenshot back to the 480-wide base; a
					// 720-wide screen gives a factor of 1/1.5.
					Bitmap screen = ScreenshotUtil.takeScreenShot((Activity)context, 1/ratio_width);
					umeng.openBitmapShared("哎呀呀，我的约炮指数是" +
							item.getScore() +
							",想知道你的约炮指数是高还是低么？来来来，一起来动动手指，测试你的约炮指数，让你摆脱“剩”字！无聊的生活需要色彩，平淡的日子需要约炮！", screen, "http://fungames.example/gameFun.aspx");
				}
				
			});
			
			playagain.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Back to input mode; buttonChange clears the fields and restarts the carousel
					// if the page is visible.
					isPlay = false;
					buttonChange();
				}
				
			});
			
			open.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PromoteGameListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_from_bottom_to_center,
							R.anim.translate_null);
				}
				
			});
		} else {
			button.setBackgroundDrawable(scale(R.drawable.yuepao_bt1));
			button.setText("测一测");
			open.setVisibility(View.GONE);
			name1.setText("");
			result.setText("");
			editText.setText("");
			if (getUserVisibleHint()) {
				startAnimate();
			}
			playagain.setVisibility(View.INVISIBLE);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String text = editText.getText().toString();
					// An empty name only shows a toast and sends nothing.
					if (text.length() != 0) {
						name1.setText(text);
						imageView.setVisibility(View.VISIBLE);
						// Pulses the heart between 1.3 and 2.5 times its size while the request
						// runs; handler case 2 or 404 clears it.
						ScaleAnimation animation = new ScaleAnimation(1.3f,
								2.5f, 1.3f, 2.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(1000);
						animation.setRepeatCount(50);
						animation.setRepeatMode(Animation.REVERSE);
						imageView.setAnimation(animation);
						animation.startNow();
						loading();
						// Stops the carousel so sample results no longer overwrite name1 while the
						// request is pending.
						animate = false;
						result.setText("");
					} else {
						Toast.makeText(context, "请输入名字哦！",
								Toast.LENGTH_SHORT).show();
					}
					// Moving focus to the button takes it from the edit field, whose focus
					// listener then restores the hint.
					button.setFocusable(true);
					button.setFocusableInTouchMode(true);
					button.requestFocus();
				}
			});
		}
	}
	/**
	 * The ratios must be set before buttonChange, scale or the digit bitmaps run, since each of
	 * them reads the ratios.
	 */
	private void init(View v) {
		button = (TextView) v.findViewById(R.id.button1);
		name1 = (TextView) v.findViewById(R.id.name1);
		num = (ImageView) v.findViewById(R.id.num);
		result = (TextView) v.findViewById(R.id.result);
		editText = (EditText) v.findViewById(R.id.editText);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		playagain = (TextView) v.findViewById(R.id.again);
		open = (ImageView) v.findViewById(R.id.item_open);
		num_xin = (ImageView) v.findViewById(R.id.num_xin);
		openList = (ImageView) v.findViewById(R.id.button2);
		//得到屏幕的大小
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		ratio_width = (float) width / (float) 480;
		ratio_height = (float) height / (float) 800;
		v.findViewById(R.id.bg_ly2).setBackgroundDrawable(
				new BitmapDrawable(getActivity().getResources(), scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), 
						R.drawable.yuepao_bg2), ratio_width, ratio_height*1.1f)));
		v.findViewById(R.id.bg_ly3).setBackgroundDrawable(
				new BitmapDrawable(getActivity().getResources(), scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), 
						R.drawable.yuepao_bg3), ratio_width, ratio_height*1.1f)));
		openList.setImageDrawable(scale(R.drawable.yuepao_item_pull));
		buttonChange();
		// The digit slices must be cut before getNumBitmap below draws with them.
		initNumBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yuepao_item_num), iscore);
		initNumBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yuepao_item_num_hui), iscore_hui);
		// Starts with the placeholder "-100", drawn as slot 0 followed by the slices for 1, 0 and
		// 0.
		num.setImageBitmap(getNumBitmap("-100"));
		num_xin.setImageDrawable(new BitmapDrawable(getActivity().getResources(), 
				scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yuepao_item_xin),
						ratio_width * 1.3f,ratio_height * 1.3f)));
		imageView.setImageDrawable(scale(R.drawable.yuepao_item_xin));
		button.setBackgroundDrawable(scale(R.drawable.yuepao_bt1));
		v.findViewById(R.id.title).setBackgroundDrawable(scale(R.drawable.yuepao_item_title));
		editText.setBackgroundDrawable(scale(R.drawable.yuepao_bg_edit));
		v.findViewById(R.id.item_jiyouce).setBackgroundDrawable(scale(R.drawable.yuepao_item_jiyouce));
		open.setBackgroundDrawable(scale(R.drawable.yuepao_bt_open));
		editText.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the field while a result is shown returns to input mode and hides the
				// soft keyboard.
				if (hasFocus) {
					if (isPlay) {
						isPlay = false;
						buttonChange();
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
					}
					editText.setHint("");
				} else {
					editText.setHint("输入名字，就知道你今天的约炮指数");
				}
			}
			
		});
		
		openList.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.translate_up_yuepao_rever);
		openList.startAnimation(animation);
		openList.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				openList.clearAnimation();
				Intent intent = new Intent(getActivity(),
						PromoteGameListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_from_bottom_to_center,
						R.anim.translate_null);
			}
			
		});
		
		// The samples must exist before the carousel starts, because AnimateTask returns at once
		// when items is null or empty.
		initItems();
		
		
		if (getUserVisibleHint()) {
			startAnimate();
		}

	}
	
	/**
	 * Draws each character of s from the coloured slices onto a canvas sized for four characters,
	 * then enlarges it 1.6 times. Each character sits 15*ratio_width to the right of the last,
	 * after a start offset chosen by the string length; strings longer than four characters draw
	 * nothing.
	 */
	public Bitmap getNumBitmap(String s){
		String scoreStr = s;
        Bitmap bmTemp = Bitmap.createBitmap((int)(28*ratio_width*4), (int)(32*ratio_height), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bmTemp);
        // With ratio_width 1, "-100" takes the length-4 branch: '-' gives -3 and draws slot 0 at x
        // 15, then '1', '0' and '0' draw slots 2, 1 and 1 at x 27, 42 and 57.
        for(int i = 0 ; i < scoreStr.length() ; i++){
        	try{
        		int tempScore = scoreStr.charAt(i)-48;
        		if(scoreStr.length()==1){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore[0], 15*ratio_width * i+45*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore[tempScore+1], 15*ratio_width * i+40*ratio_width, 0*ratio_height, null);
                	}
        		}
        		else if(scoreStr.length()==2){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore[0], 15*ratio_width * i+33*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore[tempScore+1], 15*ratio_width * i+33*ratio_width, 0*ratio_height, null);
                	}
        		}
        		else if(scoreStr.length()==3){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore[0], 15*ratio_width * i+27*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore[tempScore+1], 15*ratio_width * i+23*ratio_width, 0*ratio_height, null);
                	}
        		}
        		else if(scoreStr.length()==4){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore[0], 15*ratio_width * i+15*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore[tempScore+1], 15*ratio_width * i+12*ratio_width, 0*ratio_height, null);
                	}
        		}
        	}
        	catch (Exception e) {
			}	
        }
        return scaleToFit(bmTemp, 1.6f, 1.6f);
	}
	
	/**
	 * Same layout as getNumBitmap, drawn from the grey slices for scores of zero or below.
	 */
	public Bitmap getNumBitmapHui(String s){
		String scoreStr = s;
        Bitmap bmTemp = Bitmap.createBitmap((int)(28*ratio_width*4), (int)(32*ratio_height), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bmTemp);
        for(int i = 0 ; i < scoreStr.length() ; i++){
        	try{
        		int tempScore = scoreStr.charAt(i)-48;
        		if(scoreStr.length()==1){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore_hui[0], 15*ratio_width * i+45*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore_hui[tempScore+1], 15*ratio_width * i+40*ratio_width, 0*ratio_height, null);
                	}
        		}
        		else if(scoreStr.length()==2){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore_hui[0], 15*ratio_width * i+33*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore_hui[tempScore+1], 15*ratio_width * i+33*ratio_width, 0*ratio_height, null);
                	}
        		}
        		else if(scoreStr.length()==3){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore_hui[0], 15*ratio_width * i+27*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore_hui[tempScore+1], 15*ratio_width * i+23*ratio_width, 0*ratio_height, null);
                	}
        		}
        		else if(scoreStr.length()==4){
        			if(tempScore<0){
                		canvasTemp.drawBitmap(iscore_hui[0], 15*ratio_width * i+15*ratio_width, 0*ratio_height, null);
                	}
                	else{
                		canvasTemp.drawBitmap(iscore_hui[tempScore+1], 15*ratio_width * i+12*ratio_width, 0*ratio_height, null);
                	}
        		}
        	}
        	catch (Exception e) {
			}	
        }
        return scaleToFit(bmTemp, 1.6f, 1.6f);
	}
	
	/**
	 * Cuts the strip into 11 equal-width slices scaled by the screen ratios and stores them in
	 * order. The integer width drops leftover pixels at the right: a 230-pixel strip gives
	 * 20-pixel slices and ignores the last 10.
	 */
	public void initNumBitmap(Bitmap bm, Bitmap[] iscore){
		int width = bm.getWidth()/11;
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratio_width, ratio_height);
		for(int i = 0 ; i < 11 ; i++){
			Bitmap bmResult = Bitmap.createBitmap(bm, i*width, 0, width, height, matrix, true);
			iscore[i] = bmResult;
		}
	}
	
	/**
	 * Scales both axes by ratio_width so the image keeps its aspect ratio; on a 720-wide screen a
	 * 100×40 image becomes 150×60.
	 */
	public Drawable scale(int id){
		return new BitmapDrawable(getActivity().getResources(), 
				scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), id),ratio_width, ratio_width));
	}
	
	/**
	 * Returns bm scaled by the two factors, with filtering.
	 */
	public Bitmap scaleToFit(Bitmap bm, float width_Ratio, float height_Ratio){
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(width_Ratio, height_Ratio);
		
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Preset samples for the idle carousel; the negative scores take the grey path in setResult.
	 */
	public void initItems(){
		items = new ArrayList<YuePaoVo>();
		items.add(new YuePaoVo(97,"刘德华","约炮二字就是为你而发明的！"));
		items.add(new YuePaoVo(93,"高圆圆","你不是普通人，异性生物都被你秒杀~ "));
		items.add(new YuePaoVo(-99,"凤姐","哦闹！恭喜你！祝贺你！地球生物已经不适合你了，去火星碰碰约炮吧~"));
		items.add(new YuePaoVo(-35,"容嬷嬷","你的约炮被你的气场扼杀在摇篮里了"));
		items.add(new YuePaoVo(48,"小沈阳","你有约炮的潜力，只是藏得太深挖不出来…"));
	}
	

	/**
	 * Each call starts a new AsyncTask, and its loop runs until animate is cleared.
	 */
	private void startAnimate(){
		try{
			animate = true;
			AnimateTask task = new AnimateTask();
			task.execute("");
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the server reply (1), the delayed result display (2), carousel ticks (100) and the
	 * reset (404) on the looper of the thread that built the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply or a delayed result after the page has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				try {
					// The reply must be a JSON string whose data object holds Score and Result;
					// the name is read from the edit field as it stands now.
					JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
					item = new YuePaoVo(data.getInt("Score"),editText.getText().toString(),data.getString("Result"));
					// Holds the result until two seconds after the request: a reply after 600 ms
					// waits 1400 ms more, and one after 2500 ms shows at once.
					float inter = System.currentTimeMillis() - time;
					if(inter>2000){
						handler.sendEmptyMessage(2);
					}
					else{
						handler.sendEmptyMessageDelayed(2, (int)(2000 - inter));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				isPlay = true;
				buttonChange();
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
				setResult(item);
				break;
			// Shows the next sample. When count reaches the end it resets to 0 and leaves the
			// display unchanged for that tick, so with five samples the sixth tick changes nothing
			// and the seventh shows the first again.
			case 100:
				if(items.size()==0)
					return;
				if(count < items.size()){
					try{
						setResult(items.get(count));
						count++;
					} catch(Exception e) {
						
					}
				} else {
					count = 0;
				}
				break;
			// Returns to input mode and stops the heart pulse without showing a result.
			case 404:
				isPlay = false;
				buttonChange();
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts message 100 to the handler every two seconds on a worker thread for as long as animate
	 * stays true.
	 */
	class AnimateTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// This local shadows the request-time field; here it is only the tick interval.
			int time = 2000;
			if(items==null||items.size()==0){
				return null;
			}
			while(animate){
				handler.sendEmptyMessage(100);
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
		
	}
	
	/**
	 * Shows a positive score in red with the coloured heart, and a score of zero or below in grey
	 * with the grey heart, then grows the heart to 1.1 times over 500 ms.
	 */
	private void setResult(YuePaoVo item){

		name1.setText(item.getName());
		if(item.getScore()>0){
			num_xin.setImageDrawable(new BitmapDrawable(getActivity().getResources(), 
					scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yuepao_item_xin), 
							ratio_width * 1.3f,ratio_height * 1.3f)));
			num.setImageBitmap(getNumBitmap(item.getScore()+""));
			result.setTextColor(Color.parseColor("#c40808"));
		}
		else{
			num_xin.setImageDrawable(new BitmapDrawable(getActivity().getResources(), 
					scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yuepao_item_xin_hui), 
							ratio_width * 1.3f,ratio_height * 1.3f)));
			num.setImageBitmap(getNumBitmapHui(item.getScore()+""));
			result.setTextColor(Color.parseColor("#4d4d4d"));
		}
		result.setText(item.getResult());
		ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		num_xin.clearAnimation();
		num_xin.setAnimation(animation);
		animation.startNow();
	}
	
	/**
	 * Records the send time for handler case 1, then sends GameType 1 and the entered name under
	 * request code 1031; the handler's case 1 reads the reply.
	 */
	private void loading(){
		
		time = System.currentTimeMillis();
		JSONObject data = new JSONObject();
		try {
			data.put("GameType", 1);
			data.put("Name", editText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverDao.getData(1031, "", 0, data, handler, 1);
	}
	
}
