/*
 * Side menu with four selectable rows and three image buttons, all routed through one click
 * listener that branches on view id. A row click calls switchFragment with a tab number from 1 to
 * 4. switchFragment first marks that row through selectedIndex. Then, when hosted by MainActivity,
 * it either calls initFragment for that tab or calls toggle if MainActivity.StatuTab already
 * equals the number. The buttons start DownloadActivity, ClassifyActivity or SearchActivity with a
 * right-to-center slide, and the download icon is chosen from Constants.getDownloadNums on each
 * resume and each selection.
 */
package com.talrinex.jiyouce.cc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.ClassifyActivity;
import com.talrinex.jiyouce.DownloadActivity;
import com.talrinex.jiyouce.SearchActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.umeng.analytics.MobclickAgent;

public class MenuFragment extends Fragment {
	/**
	 * Row containers filled by onCreateView; after selectedIndex is called with 1 to 4, exactly
	 * one of them is selected.
	 */
	private RelativeLayout  mInterestManage, mGuess, mDiscovery,
			mFun;
	private ImageButton searchBT, notifImageButton, tagsBT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object across activity re-creation, so its fields survive a
		// configuration change while onCreateView still builds a fresh view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// container; the host attaches the returned view itself.
		View v = inflater.inflate(R.layout.cc_fragment_menu, null);

		mGuess = (RelativeLayout) v.findViewById(R.id.guess);
		mInterestManage = (RelativeLayout) v.findViewById(R.id.interest);
		mDiscovery = (RelativeLayout) v.findViewById(R.id.discovery);
		mFun = (RelativeLayout) v.findViewById(R.id.fun);
		searchBT = (ImageButton) v.findViewById(R.id.search);
		notifImageButton = (ImageButton) v.findViewById(R.id.bt_download);
		tagsBT = (ImageButton) v.findViewById(R.id.tags);

		// All seven views share clickListener, so any new clickable view needs both a listener
		// call here and an id branch there.
		mGuess.setOnClickListener(clickListener);
		mInterestManage.setOnClickListener(clickListener);
		mDiscovery.setOnClickListener(clickListener);
		mFun.setOnClickListener(clickListener);
		notifImageButton.setOnClickListener(clickListener);
		tagsBT.setOnClickListener(clickListener);
		searchBT.setOnClickListener(clickListener);
		return v;
	}

	/**
	 * The tab numbers here must match the values compared with the index passed to
	 * selectedIndex. A number outside 1..4 would highlight nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.guess) {
				switchFragment(1);
			} else if (i == R.id.interest) {
				switchFragment(2);

			} else if (i == R.id.discovery) {
				switchFragment(3);
			} else if (i == R.id.bt_download) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), DownloadActivity.class);
				startActivity(intent);
				// overridePendingTransition must follow startActivity so that the slide applies to
				// the activity just started.
				getActivity().overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);
				// Unlike search, the download and tags buttons also close or open the host drawer
				// through menuToggle.
				menuToggle();
			} else if (i == R.id.tags) {

				Intent intent1 = new Intent();
				intent1.setClass(getActivity(),
						ClassifyActivity.class);
				startActivity(intent1);
				getActivity().overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);
				menuToggle();
			} else if (i == R.id.fun) {
				switchFragment(4);
			} else if (i == R.id.search) {
				Intent intent_sear = new Intent();
				intent_sear.setClass(getActivity(), SearchActivity.class);
				startActivity(intent_sear);
				getActivity().overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);
			}

		}
	};
	/**
	 * Darkens the touched image while pressed: -80 on ACTION_DOWN, back to 0 on ACTION_UP or
	 * ACTION_CANCEL. Returning false leaves the view's own click handling running. The view must
	 * be an ImageView or the cast throws.
	 */
	public View.OnTouchListener onTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {  
			
            case MotionEvent.ACTION_DOWN:  
            	changeLight((ImageView) v, -80);
                break;  
            case MotionEvent.ACTION_UP:  
            	changeLight((ImageView) v, 0);
                break;  
            case MotionEvent.ACTION_CANCEL:  
            	changeLight((ImageView) v, 0);
                break;  
        } 
			return false;
		}
	};
	/**
	 * Identity color matrix with brightness added to the red, green and blue offsets and alpha
	 * untouched. With -80, a pixel of (200, 120, 50) becomes (120, 40, 0) after clamping at 0, and
	 * a brightness of 0 restores the original colors.
	 */
	private void changeLight(ImageView imageView, int brightness) {
		   ColorMatrix cMatrix = new ColorMatrix();
		   cMatrix.set(new float[] { 1, 0, 0, 0, brightness,
		         0, 1, 0, 0, brightness,
		         0, 0, 1, 0, brightness,
		         0, 0, 0, 1, 0 });
		   imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		}
	/*
	 * 抽屉滑动控制
	 */
	public void index(int position) {
		// Every position, including values outside 1 to 4, ends in switchFragment with that same
		// value.
		if (position == 1) {
			switchFragment(position);
		} else if (position == 2) {
			switchFragment(position);
		} else {
			switchFragment(position);
		}

	}

	/**
	 * Highlights the row whose number equals at. Any other value leaves all
	 * four selected states as they were. It also refreshes the download icon.
	 */
	protected void selectedIndex(int at) {
		if (1 == at) {
			mGuess.setSelected(true);
			mInterestManage.setSelected(false);
			mDiscovery.setSelected(false);
			mFun.setSelected(false);
		} else if (2 == at) {
			mGuess.setSelected(false);
			mInterestManage.setSelected(true);
			mDiscovery.setSelected(false);
			mFun.setSelected(false);
		} else if (3 == at) {
			mGuess.setSelected(false);
			mInterestManage.setSelected(false);
			mDiscovery.setSelected(true);
			mFun.setSelected(false);
		} else if (4 == at) {
			mGuess.setSelected(false);
			mInterestManage.setSelected(false);
			mDiscovery.setSelected(false);
			mFun.setSelected(true);
		}

		// Refreshed here as well as in onResume, so the icon tracks pending downloads whenever a
		// row is chosen; any non-zero count shows the busy icon.
		int downloadNumber = Constants.getDownloadNums(getActivity());
		if (downloadNumber != 0) {
			notifImageButton
					.setImageResource(R.drawable.cc_sl_menu_downing_n);
		} else {
			notifImageButton.setImageResource(R.drawable.cc_sl_menu_down_n);
		}
	}

	private void menuToggle() {
		// A detached fragment gets null here, so nothing is toggled.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).toggle();
		}
	}

	private void switchFragment(int index) {
		// The highlight changes before the activity check, so the row is marked even when the
		// fragment has no activity.
		selectedIndex(index);
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();

			// Choosing the tab already recorded in StatuTab does not rebuild it; the host's toggle
			// runs instead.
			if (MainActivity.StatuTab != index) {
				mainActivity.initFragment(index, true);
			} else {
				mainActivity.toggle();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so page time is measured between resume and pause.
		MobclickAgent.onPageStart("MenuFragment");
		int downloadNumber = Constants.getDownloadNums(getActivity());
		if (downloadNumber != 0) {
			notifImageButton
					.setImageResource(R.drawable.cc_sl_menu_downing_n);
		} else {
			notifImageButton.setImageResource(R.drawable.cc_sl_menu_down_n);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MenuFragment");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
