/*
 * Shows one fun item's title and picture in the cc_fun_game_detail layout, using the FunGameVo
 * given through setFunGame. The item has to be set before the view is created, because without it
 * the layout is shown with neither title nor picture filled in.
 */
package com.talrinex.jiyouce.cc.tag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.FunGameVo;

/**
 * The page of a fun item of type 2 (no game of its own): its picture and title.
 */
public class FunGameDetailFragment extends Fragment {
	/**
	 * Kept only in this field and not in the arguments, so a page the framework recreates has no
	 * item.
	 */
	private FunGameVo funGame;

	public void setFunGame(FunGameVo funGame) {
		this.funGame = funGame;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cc_fun_game_detail, container, false);
		if (funGame != null) {
			((TextView) v.findViewById(R.id.fun_detail_title)).setText(funGame.getTitle());
			// A new loader is made for each view and pointed at the item's logo.
			new ImageLoaderUtil(getActivity()).displayImage(funGame.getLogo(),
					(ImageView) v.findViewById(R.id.fun_detail_logo));
		}
		return v;
	}
}
