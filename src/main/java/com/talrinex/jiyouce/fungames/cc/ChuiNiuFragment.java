/*
 * Runs a blowing game: a RecordThread posts sound readings to mHandler, which turns a strong
 * enough reading into a score, sends it to a server through ServerDao and shows the returned
 * verdict with an animation. Before a round, a ticker thread posts every two seconds to cycle
 * sample scores and messages on the same score panel. Start arms scoring through the static
 * mStopSCORE flag and stops the ticker's posts through mRunable, and the again button puts the
 * idle screen back. Images are scaled from a 480 by 800 reference, first by display size and again
 * by measured layout size, and scores are drawn from eleven tiles cut from one strip image.
 */
package com.talrinex.jiyouce.fungames.cc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.fungames.ScreenshotUtil;
import com.talrinex.jiyouce.util.UmengSharedUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChuiNiuFragment extends Fragment {
    private ImageView openList,mShare,mStart;
    private ImageView imageView;
    private TextView textView;
    NiuView flakeView;
    private RelativeLayout relativeLayout;
    private RelativeLayout relativeLayout2;
    private RelativeLayout chuiniuRelat;
	private RelativeLayout relativeLayoutshowButtons;
    RecordThread rThread = null;
    /**
     * Static, so shared by every instance: start sets it to arm scoring, and the handler clears it
     * when a reading in the scoring band arrives or when three counted weak passes end the round.
     */
    public static boolean mStopSCORE = false;
    public static boolean isblow = true;
    /**
     * Static flag that is true while the last reading fell in the weak band; case 2 counts passes
     * only while it stays true.
     */
    public static boolean imgisrun = true;
    /**
     * Digit tiles built by initNumBitmap: index 0 is drawn for characters below '0' such as '-',
     * and index d+1 for digit d.
     */
    Bitmap[] iscore = new Bitmap[11];
    /**
     * Consecutive case-2 passes seen with imgisrun set; reaching 3 ends the round without a score.
     */
    int blowCount = 0;
    /**
     * Loop condition of the ticker thread; onPause clears it so the loop ends, and onResume sets
     * it before starting a new thread.
     */
    private boolean mActivity = true;
    private Runnable mTickerTask;
    private Thread mTicker;
    /**
     * Index into scoreDigits and shoutMessages, wrapped back to 0 once it passes 9.
     */
    private int messageIndex = 0;
    private int SCORE;
    private String Scoreresult;
    /**
     * Sample scores for the idle rotation, paired by index with shoutMessages; both arrays hold
     * ten entries.
     */
    private int[] scoreDigits = {9, 18, -8, 89, 100, -90, 1, 3, 65,-100};

    private String[] shoutMessages = {
            "你吹牛真是吹得不亦乐乎~",
            "亲，能聊点正常的么，不吹牛逼行不？",
            "生活很无聊，天天吹吹牛逼~",
            "你是吹呢，还是不吹呢，让人猜不透也摸不透~",
            "谈笑有荤段，往来无正经，可以吹牛皮，称霸全宇宙~",
            "天啊，吹牛之神诞生了！",
            "无视吹牛圈的人",
            "阿拉~你的吹牛水平不行啊，牛都懒得听你吹~",
            "吹牛太多了，会怀孕的！",
            "哇哦！简直不敢相信！您已到达一定境界了！保持啊~"
           };
    /**
     * While true, the ticker posts message 3 every two seconds; start and a finished score set it
     * false, while again, onCreateView and onResume set it true.
     */
    private boolean mRunable = true;
    private String shareText = "啊哈哈，我的吹牛指数是打遍天下无敌手，全靠吹牛逼，有点意思！快来测试你是不是吹牛高手，向好基友们嘚瑟嘚瑟~反正吹牛不要钱，没事测一测。";
	/**
	 * Built with the no-argument constructor, so it handles messages on the thread that created
	 * the fragment, normally the main thread; the recorder and ticker threads reach the views only
	 * through it.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String vmsg = (String) msg.obj;
                    // msg.obj is a number in text form from the recorder; each of the three bands
                    // below acts only while mStopSCORE is set.
                    Float fs = Float.parseFloat(vmsg);
                    if (fs > 4000 && mStopSCORE) {
                        mStopSCORE = false;
                        // Maps the reading piecewise and truncates toward zero: fs 4500 gives
                        // 500/5-100 = 0, fs 6000 gives 2000/12-100 = 66, fs 8000 gives 3000/15-100
                        // = 100, and above 8000 a random 90 to 99.
                        if (fs <= 8000 && fs >= 6500) {
                            SCORE = (int)((fs-5000) / 15-100);
                        } else if (fs <6500) {
                            if(fs>5000){
                                SCORE = (int)((fs-4000) / 12-100);
                            }else{
                                SCORE =(int)((fs-4000) / 5-100);
                            }
                        } else if (fs > 8000) {
                            SCORE = (int) (Math.random() * 10 +90);
                        }
                        // Stops the idle rotation so message 3 no longer overwrites the score
                        // panel before the result arrives.
                        mRunable = false;
                        getScoreResult(SCORE);
                        flakeView.setFlakes(6);
                        imgisrun = false;
                        blowCount=0;
                        break;
                    }
                    // A middling reading shows flake level 2 and clears imgisrun, which makes the
                    // next case-2 pass reset the count of weak passes.
                    if (fs > 3500 && fs <= 4000 && mStopSCORE) {
                        flakeView.setFlakes(2);
                        imgisrun = false;
                        blowCount=0;
                        break;
                    }
                    // A weak reading sets imgisrun and schedules one case-2 pass a second later.
                    if (fs > 3000 && fs <= 3500 && mStopSCORE) {
                            imgisrun = true;
                            flakeView.setFlakes(1);
                            mHandler.sendEmptyMessageDelayed(2,1000);
                        break;
                    }
                // Case 1 has no break when none of its bands matched, so a reading at or below
                // 3000, or any reading while scoring is not armed, also runs this counting step.
                case 2:

                	if(imgisrun)
                		blowCount ++;
                	else{
                		blowCount = 0;
                	}
                   // The third counted pass in a row ends the round without a score: scoring is
                   // disarmed and relativeLayout2 animates in, then the buttons appear with share
                   // hidden.
                   if(blowCount > 2){ 
                	   blowCount = 0;
                	     mStopSCORE = false;
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.cc_chuiniu_show_anim);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                 	           @Override
                 	           public void onAnimationStart(Animation arg0) {
                 	               relativeLayout2.setVisibility(View.VISIBLE);
                 	           }

                 	           @Override
                 	           public void onAnimationRepeat(Animation arg0) {

                 	           }

                 	           @Override
                 	           public void onAnimationEnd(Animation arg0) {
                 	        	  mShare.setVisibility(View.GONE);
                 	        	  relativeLayoutshowButtons.setVisibility(View.VISIBLE);
                 	 		      isblow=false;
                 	 		      imgisrun=false;

                 	           }
                 	       });
                 		relativeLayout2.startAnimation(animation);
                   }
                    break;
                case 3:
                	// Wraps after the tenth entry, so indexes stay within both ten-entry arrays.
                	if(messageIndex > 9)
                		messageIndex = 0;
                	// The score and message at one index are shown together, e.g. index 3 shows 89
                	// with the fourth message.
                	imageView.setImageBitmap(getNumBitmap(scoreDigits[messageIndex]+""));
                	// Four tile widths less 5, the same width as the number image built by
                	// getNumBitmap.
                	textView.setWidth(widthItem*4 -5);
                	textView.setText(shoutMessages[messageIndex]);
                	messageIndex ++;
                	break;
                case 4:
                	try {
                		// Reply shape read here: {"data":{"Result":...}}. The result text is shown
                		// two seconds later by case 5. A parse failure is logged and then handled
                		// as a failed request by case 404.
                		JSONObject scoreObject = new JSONObject((String)msg.obj);
                		JSONObject scoreResult = scoreObject.getJSONObject("data");
						Scoreresult = scoreResult.getString("Result");
						mHandler.sendEmptyMessageDelayed(5, 2000);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(404);
					}
                	break;
                case 5:
                	// The score panel is filled at animation start, so the final SCORE and server
                	// text replace whatever the idle rotation showed; at the end share becomes
                	// visible, unlike the no-score path in case 2.
                	Animation animation = AnimationUtils.loadAnimation(context, R.anim.cc_chuiniu_show_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {

             	           @Override
             	           public void onAnimationStart(Animation arg0) {
             	        	  relativeLayout.setVisibility(View.VISIBLE);
              	        	  imageView.setImageBitmap(getNumBitmap(SCORE+""));
              	        	  textView.setWidth(widthItem*4 -5);
              	        	  textView.setText(Scoreresult+"");
             	           }

             	           @Override
             	           public void onAnimationRepeat(Animation arg0) {

             	           }

             	           @Override
             	           public void onAnimationEnd(Animation arg0) {
             	        	  mShare.setVisibility(View.VISIBLE);
             	        	  relativeLayoutshowButtons.setVisibility(View.VISIBLE);
             	 		      isblow=false;
             	 		      imgisrun=false;
             	           }
             	       });
             		relativeLayout.startAnimation(animation);
                	break;
                case 404:
                	// A zero score plus a failure text, shown through the same case 5 path as a
                	// real reply.
                	SCORE = 0;
                	Scoreresult = "网络连接失败";
					mHandler.sendEmptyMessage(5);
					break;

            }
        }
    };

    /**
     * Builds {"GameType":2,"Score":...} with the value taken from the field SCORE.
     */
    private void getScoreResult(int n) {
    	ServerDao serverDao = new ServerDao(context);
    	JSONObject MScore = new JSONObject();
    	try {
			MScore.put("GameType", 2);
			MScore.put("Score", SCORE);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// mHandler and 4 go along with request 1031; the handler's case 4 is where a reply is
    	// parsed, and a parse failure there leads to case 404.
    	serverDao.getData(1031, "", 0, MScore, mHandler, 4);
	}

	private boolean mStopUiUpdate;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as SCORE and the thread
        // references outlive a recreated view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cc_chuiniu_fragment, container, false);
        // A fresh view starts in idle mode, with the ticker allowed to post.
        mRunable = true;
        init(rootView);
        return rootView;
    }

	View rootView;

	/**
	 * Scale factors against a 480 by 800 reference layout; a 720-pixel-wide view gives ratio_width
	 * 1.5.
	 */
	float ratio_height;

	float ratio_width;

    private void init(View v) {
    	// The activity serves as the context for decoding, scaling and the handler's animations.
    	context = getActivity();
        RelativeLayout container = (RelativeLayout) v.findViewById(R.id.container);
        chuiniuRelat = (RelativeLayout) v.findViewById(R.id.chuiniu);
        relativeLayout = (RelativeLayout) v.findViewById(R.id.relativelayout);
        relativeLayout2 = (RelativeLayout) v.findViewById(R.id.relativelayout2);
        relativeLayoutshowButtons = (RelativeLayout) v.findViewById(R.id.show_buttons);
        mStart = (ImageView) v.findViewById(R.id.start);
        final View startWord = v.findViewById(R.id.start_word);
        imageView = (ImageView) v.findViewById(R.id.score);
        ImageView again = (ImageView) v.findViewById(R.id.again);
        mShare = (ImageView) v.findViewById(R.id.share);
        textView = (TextView) v.findViewById(R.id.socre_result);
        openList = (ImageView) v.findViewById(R.id.item_pull);
   		isblow=true;
   		mActivity = true;

        flakeView = new NiuView(context);
        // NiuView is driven by setFlakes from the handler and by pause and resume from the
        // lifecycle methods.
        container.addView(flakeView);
        // Registers a one-shot layout listener; until it runs, the ratios come from the display
        // size computed just below.
        getScrollLayoutInfo();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        ratio_width = ((float)width)/480;
        ratio_height = ((float)height)/800;

        // Tiles and backgrounds are built first with display-based ratios so the screen is filled
        // before layout; the layout listener rebuilds them from the measured size.
        initNumBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chuiniu_item_num));
        imageView.setImageBitmap(getNumBitmap("9"));
        v.findViewById(R.id.banquan).setBackgroundDrawable(scale(R.drawable.chuiniu_banquan));
        v.findViewById(R.id.img_title).setBackgroundDrawable(scale(R.drawable.chuiniu_title));
        v.findViewById(R.id.again).setBackgroundDrawable(scale(R.drawable.chuiniu_again));
        v.findViewById(R.id.share).setBackgroundDrawable(scale(R.drawable.chuiniu_share));
        v.findViewById(R.id.start).setBackgroundDrawable(scale(R.drawable.chuiniu_start));
        // The score panel uses ratio_width+0.2 on both axes, which keeps its aspect ratio, e.g.
        // 1.7 when ratio_width is 1.5.
        v.findViewById(R.id.relativelayout).setBackgroundDrawable(scale(R.drawable.chuiniu_score_show,ratio_width+0.2f,ratio_width+0.2f));
        v.findViewById(R.id.relativelayout2).setBackgroundDrawable(scale(R.drawable.chuiniu_total));
        ImageView openImg = (ImageView) v.findViewById(R.id.item_pull);
        openImg.setImageDrawable(scale(R.drawable.chuiniu_item_pull));

       again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
          	    // Returns to idle: the ticker posts again, start and the score panel come back,
          	    // and both the no-score overlay and the buttons are hidden.
          	    mRunable = true;
                mStart.setVisibility(View.VISIBLE);
                startWord.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.VISIBLE);
                relativeLayout2.setVisibility(View.INVISIBLE);
                relativeLayoutshowButtons.setVisibility(View.INVISIBLE);
            }
        });
        
       mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
          	    // rThread is created in onStart, so it is set here; a new recorder is started only
          	    // if the previous one has ended.
          	    if(!rThread.isAlive()){
          	    	rThread = new RecordThread(mHandler);
          	    	rThread.start();
          	    }
          	    isblow=true;
          	    // Arms scoring and silences the ticker before the panels are hidden, so the next
          	    // reading above 4000 in case 1 becomes the score.
          	    mStopSCORE=true;
          	    imgisrun = true;
          	    mRunable = false;
          	    flakeView.setFlakes(1);
                mStart.setVisibility(View.INVISIBLE);
                startWord.setVisibility(View.INVISIBLE);
                relativeLayout.setVisibility(View.INVISIBLE);
                relativeLayout2.setVisibility(View.INVISIBLE);
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UmengSharedUtil umeng=new UmengSharedUtil(context, "http://games.example/gameFun");
		        // Inverse of the width ratio, e.g. 1/1.5 gives about 0.67, passed to the
		        // screenshot helper.
		        float temp = 1/ratio_width;
				Bitmap bitmap = ScreenshotUtil.takeScreenShot((Activity)context,temp);
	   		    umeng.openBitmapShared("啊哈哈，我的吹牛指数是"+SCORE+"打遍天下无敌手，全靠吹牛逼，有点意思！快来测试你是不是吹牛高手，向好基友们嘚瑟嘚瑟~反正吹牛不要钱，没事测一测。", bitmap, "http://games.example/gameFun");
			}
		});
       openList.clearAnimation();
       // Plays the pull tab's entrance animation; onResume replays it.
       Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao_rever);
       openList.startAnimation(animation);

       openList.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	  openList.clearAnimation();
              Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao);
              openList.startAnimation(animation);
         	  // The list activity is launched as soon as the exit animation starts, not when it
         	  // ends.
         	  animation.setAnimationListener(new Animation.AnimationListener() {
         		
         		@Override
         		public void onAnimationStart(Animation arg0) {
         			 Intent intent = new Intent(getActivity(), PromoteGameListActivity.class);
                      startActivity(intent);
                      getActivity().overridePendingTransition(R.anim.translate_from_bottom_to_center, R.anim.translate_null);
         		}
         		
         		@Override
         		public void onAnimationRepeat(Animation arg0) {
         			
         		}
         		
         		@Override
         		public void onAnimationEnd(Animation arg0) {
         			
         		}
         	});
        }});

       mTickerTask = new Runnable() {
    	 @Override
    	 public void run() {
    		 // Runs until onPause clears mActivity; while mRunable is false it posts nothing.
    		 while(mActivity){
    		 if(mRunable){
    			 try {
					Thread.sleep(2000);
    			 } catch (InterruptedException e) {
					e.printStackTrace();
    			 }
               // Message 3 is handled on the handler's thread, where the views may be changed.
               mHandler.sendEmptyMessage(3);
    		 }   
    		 }
    	 }
       };
       mTicker = new Thread(mTickerTask);
       mTicker.start();
    }
    
	/**
	 * On the first layout pass, recomputes the ratios from the measured chuiniu layout, rebuilds
	 * the digit tiles and redraws every scaled background, then removes itself so later layouts do
	 * not repeat the work.
	 */
	private void getScrollLayoutInfo() {
		ViewTreeObserver vto = chuiniuRelat.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				ratio_width = ((float)chuiniuRelat.getMeasuredWidth())/480;
            	ratio_height = ((float)chuiniuRelat.getMeasuredHeight())/800;

				
		        initNumBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chuiniu_item_num));
		        imageView.setImageBitmap(getNumBitmap("9"));
		        rootView.findViewById(R.id.banquan).setBackgroundDrawable(scale(R.drawable.chuiniu_banquan));
		        rootView.findViewById(R.id.img_title).setBackgroundDrawable(scale(R.drawable.chuiniu_title));
		        rootView.findViewById(R.id.again).setBackgroundDrawable(scale(R.drawable.chuiniu_again));
		        rootView.findViewById(R.id.share).setBackgroundDrawable(scale(R.drawable.chuiniu_share));
		        rootView.findViewById(R.id.start).setBackgroundDrawable(scale(R.drawable.chuiniu_start));
		        rootView.findViewById(R.id.relativelayout).setBackgroundDrawable(scale(R.drawable.chuiniu_score_show,ratio_width+0.2f,ratio_width+0.2f));
		        rootView.findViewById(R.id.relativelayout2).setBackgroundDrawable(scale(R.drawable.chuiniu_total));

		        ImageView openImg = (ImageView) rootView.findViewById(R.id.item_pull);
		        openImg.setImageDrawable(scale(R.drawable.chuiniu_item_pull));

				ViewTreeObserver obs = chuiniuRelat.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});

	}

	/**
	 * Decodes a resource and scales it by the current ratios, so the result depends on whether the
	 * layout listener has already updated them.
	 */
	public Drawable scale(int id) {  
        return new BitmapDrawable(context.getResources(),scaleToFit(BitmapFactory.decodeResource(context.getResources(), id),
        		ratio_width,ratio_height)); 
	}  
	
	public Drawable scale(int id, float w, float h) {  
        return new BitmapDrawable(context.getResources(),scaleToFit(BitmapFactory.decodeResource(context.getResources(), id),
        		w,h)); 
	}  
	
	/**
	 * Scales the whole bitmap with filtering; a 100 by 50 image with factors 1.5 and 2 comes out
	 * about 150 by 100.
	 */
	public Bitmap scaleToFit(Bitmap bm,float width_Ratio,float height_Ratio) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(width_Ratio, height_Ratio);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	int widthItem = 0;
    int heightItem = 0;
    
    /**
     * The strip holds eleven equal tiles side by side; it is first shrunk to 0.8 of the ratios,
     * then cut by integer division, so leftover pixels on the right are dropped.
     */
    public void initNumBitmap(Bitmap bm) { 
    	   Bitmap btmap = scaleToFit(bm, ratio_width * 0.8f,ratio_height * 0.8f);
    	   
    	   // A 352-pixel strip gives widthItem 32; each tile is then enlarged 1.2 times by big, so
    	   // drawn tiles are wider than widthItem, the spacing getNumBitmap uses, and overlap
    	   // their neighbours.
    	   widthItem = btmap.getWidth()/11;
           heightItem = btmap.getHeight();
           Bitmap bmResult;
           Matrix matrix = new Matrix();
           for(int i = 0 ; i < 11 ; i++){
        	     bmResult = Bitmap.createBitmap(btmap,i*widthItem,0,widthItem,heightItem,matrix,true);
        	     bmResult = big(bmResult);
        	     iscore[i] = bmResult;
           }
    }
    
    private static Bitmap big(Bitmap bitmap) {  
        Matrix matrix = new Matrix();  
        matrix.postScale(1.2f,1.2f);
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  
    } 
    
    /**
     * Draws up to four characters, such as "-100", centred inside the width of four tiles.
     * Each digit d uses tile d+1. An exception from any one character is swallowed, and that
     * character is left blank.
     */
    public Bitmap getNumBitmap(String s) { 
    	   String scoreStr = s;
           // The canvas is four tile widths wide and ratio_height*100 high, and each tile is
           // centred vertically in it.
           Bitmap bmTemp = Bitmap.createBitmap(widthItem*4, (int)(ratio_height * 100), Bitmap.Config.ARGB_8888);
           Canvas canvasTemp = new Canvas(bmTemp);
           for(int i = 0 ; i < scoreStr.length() ; i ++ ){
        	try{  
               // Subtracting 48 turns '0' to '9' into 0 to 9; a '-' gives a negative value and
               // tile 0 lands at the first slot whatever its index, e.g. "-8" puts tile 0 at x =
               // widthItem and tile 9 at x = 2*widthItem.
               int tempScore = scoreStr.charAt(i)-48;
               if(tempScore < 0)
         		     canvasTemp.drawBitmap(iscore[0], (widthItem * 4 - scoreStr.length() * widthItem)/2, (ratio_height * 100 - heightItem)/2, null);
         		else
         		     canvasTemp.drawBitmap(iscore[tempScore+1], (widthItem * 4 - scoreStr.length() * widthItem)/2 + widthItem * i, (ratio_height * 100 - heightItem)/2, null);
        	}catch(Exception e){
        	}
           }  
           return bmTemp;
    }
	@Override
	public void onStart() {
		// A new recorder is created on every start and is always started, since a new thread is
		// not yet alive; imgisrun is cleared so the next case-2 pass resets blowCount.
		rThread = new RecordThread(mHandler);
		imgisrun = false;
        if(!rThread.isAlive()){
      	  rThread.start();
        }
		super.onStart();
	}

	@Override
	public void onPause() {
		// Pauses the recorder and NiuView, and clearing mActivity lets the ticker loop finish.
		rThread.pause();
	    if(rThread.isAlive()){
	      	rThread.pause();
	    }
		super.onPause();
		flakeView.pause();
		mActivity = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		flakeView.resume();
		
	    // Back to idle mode; a ticker whose loop ended in onPause is replaced by a new thread,
	    // since a finished Thread cannot be started again.
	    mRunable = true;
	    mStopUiUpdate = false;
	    mActivity = true;
	    if(mTicker != null && !mTicker.isAlive()){
	    	mTicker = new Thread(mTickerTask);
	    	mTicker.start();
	    }
	    // openList is null only before init has run.
	    if(openList!= null){
		       openList.clearAnimation();
		       Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao_rever);
		       openList.startAnimation(animation);
	    }
	}
}
