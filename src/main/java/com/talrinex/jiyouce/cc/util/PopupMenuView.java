/*
 * Shows a full-screen drop-down menu below a parent view, with three labelled slots leading to
 * other sections. The constructor that takes shareItems inflates the menu layout, finds the three
 * slots and fills them through setIndex(1). Tapping a slot dismisses the popup and passes the slot
 * view to MainActivity.getFragment; the slot's tag tells which section was chosen. setMenuEvent
 * shows the popup, and setIndex can relabel the slots afterwards.
 */
package com.talrinex.jiyouce.cc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;

/**
 * 自定义弹出下拉菜单
 */
@SuppressLint("ResourceAsColor") 
public class PopupMenuView extends PopupWindow {
    private LinearLayout mLayout;
    private Context mContext;
    private RelativeLayout relativeLayoutL;
    private RelativeLayout relativeLayoutR;
    private RelativeLayout relativeLayoutSL;
    private TextView mTextViewL;
    private TextView mTextViewR;
    private TextView mTextViewSL;
    private ImageButton mImgL;
    private ImageButton mImgR;
    private ImageButton mImgSL;
    private MenuOnClickListener clickListener;
    /**
     * The parent view this popup shows below.
     */
    private View mParent;

    /**
     * This constructor and the next one assign no views, so setIndex and setMenuEvent need the
     * constructor that takes shareItems.
     */
    public PopupMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores only the context and the anchor. The slot views stay null, so setIndex cannot be
     * called on an instance built this way.
     */
    public PopupMenuView(Context context, View parent) {
        mParent = parent;
        mContext = context;
    }

    /**
     * Rotates four entries through the three slots. The entries are album/"interest",
     * discovery/"discover", fun/"fun" and guess/"guess". Index n puts entry n on the left, n+1 on
     * the right and n+2 in the third slot, wrapping after four. For example, 3 gives fun, guess,
     * album. Any index outside 1 to 4 leaves the slots unchanged.
     */
    public void setIndex(int index){
    	if(index == 1){	
    		mTextViewL.setText(R.string.cc_album);
    		mTextViewR.setText(R.string.cc_discovery);
    		mTextViewSL.setText(R.string.cc_fun);
    		// The tags are what getFragment receives through the clicked view, so they must match
    		// the names it expects.
    		relativeLayoutL.setTag("interest");
    		relativeLayoutR.setTag("discover");
    		relativeLayoutSL.setTag("fun");
    		mImgL.setBackgroundResource(R.drawable.cc_menu_album_btn);
    		mImgR.setBackgroundResource(R.drawable.cc_menu_discovery_btn);
    		mImgSL.setBackgroundResource(R.drawable.cc_menu_fun_btn);
    	}else if(index == 2){
    		mTextViewL.setText(R.string.cc_discovery);
    		mTextViewR.setText(R.string.cc_fun);
    		mTextViewSL.setText(R.string.cc_guess);
    		relativeLayoutL.setTag("discover");
    		relativeLayoutR.setTag("fun");
    		relativeLayoutSL.setTag("guess");
    		mImgL.setBackgroundResource(R.drawable.cc_menu_discovery_btn);
    		mImgR.setBackgroundResource(R.drawable.cc_menu_fun_btn);
    		mImgSL.setBackgroundResource(R.drawable.cc_menu_guess_btn);
    	}else if(index == 3){
    		mTextViewL.setText(R.string.cc_fun);
    		mTextViewR.setText(R.string.cc_guess);
    		mTextViewSL.setText(R.string.cc_album);
    		relativeLayoutL.setTag("fun");
    		relativeLayoutR.setTag("guess");
    		relativeLayoutSL.setTag("interest");
    		mImgL.setBackgroundResource(R.drawable.cc_menu_fun_btn);
    		mImgR.setBackgroundResource(R.drawable.cc_menu_guess_btn);
    		mImgSL.setBackgroundResource(R.drawable.cc_menu_album_btn);
    	}else if(index == 4){
    		mTextViewL.setText(R.string.cc_guess);
    		mTextViewR.setText(R.string.cc_album);
    		mTextViewSL.setText(R.string.cc_discovery);
    		relativeLayoutL.setTag("guess");
    		relativeLayoutR.setTag("interest");
    		relativeLayoutSL.setTag("discover");
			mImgL.setBackgroundResource(R.drawable.cc_menu_guess_btn);
			mImgR.setBackgroundResource(R.drawable.cc_menu_album_btn);
			mImgSL.setBackgroundResource(R.drawable.cc_menu_discovery_btn);
    	}
    }
    
    /**
     * mContext must be a MainActivity, because each slot's click handler casts it to one.
     */
    public PopupMenuView(Context context, View parent, String[] shareItems) {
        super(parent); 
        mParent = parent;
        mContext = context;
        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewName = inflater.inflate(R.layout.cc_popup_pull_view,null);
        relativeLayoutL = (RelativeLayout) viewName.findViewById(R.id.relativel);
        relativeLayoutR = (RelativeLayout) viewName.findViewById(R.id.relativer);
        relativeLayoutSL = (RelativeLayout) viewName.findViewById(R.id.relative_sl);	
        mTextViewL = (TextView) viewName.findViewById(R.id.text_l);
        mTextViewR = (TextView) viewName.findViewById(R.id.text_r);
        mTextViewSL = (TextView) viewName.findViewById(R.id.text_sl);
        mImgL = (ImageButton) viewName.findViewById(R.id.img_l);
        mImgR = (ImageButton) viewName.findViewById(R.id.img_r);
        mImgSL = (ImageButton) viewName.findViewById(R.id.img_sl);
        // Sets the first arrangement before any listener is attached, so the popup never shows
        // empty slots.
        setIndex(1);
        
        relativeLayoutL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Dismisses before switching, so the popup does not stay over the new fragment.
                dismiss();
                ((MainActivity)mContext).getFragment(v);
			}
		});
        relativeLayoutR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismiss();
                ((MainActivity)mContext).getFragment(v);
			}
		});
        relativeLayoutSL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismiss();
                ((MainActivity)mContext).getFragment(v);
			}
		});
       // The slots consume their own clicks. A touch that no slot takes reaches the full-screen
       // layout and closes the menu, like tapping outside it.
       mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
            	return true;
            }
        });
        mLayout.addView(viewName);
        this.setAnimationStyle(R.style.Animations_PullPopupWindow);
        // With full width and height, the popup covers everything below the anchor, so any touch
        // there reaches mLayout.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setContentView(mLayout);
        mLayout.setFocusableInTouchMode(true);
        // Focusable lets the popup take key events such as back. Without it, touches and keys
        // would pass to the activity behind the popup.
        this.setFocusable(true);
    }


    /**
     * 显示弹出菜单
     */
    public void setMenuEvent() {
        if (this == null) {
            return;
        } else if (isShowing()) {
        } else {
            // Opens only when it is not already showing, so repeated calls do not stack windows.
            showAsDropDown(mParent);
        }
    }
    
    public interface MenuOnClickListener{
    	void onClickListener();
    }
    
    /**
     * Stores the listener in clickListener; no click handler shown here calls it.
     */
    public void setOnTriggerListener(MenuOnClickListener onClickListener) {  
    	clickListener = onClickListener;  
    } 
}
