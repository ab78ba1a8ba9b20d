/*
 * Detail screen for one achievement, with two panels: achievementFrame lists the scores for it,
 * and highScoreFrame shows a single score card. refreshMyScore reads the user's Achievement from
 * the arguments, fills the card and asks the account helper for the list; onSuccess then fills the
 * list and the completion bar. Tapping a reached row puts that entry on the card and slides the
 * panels with animations whose listener swaps their visibility, and back slides them the other way
 * and restores the user's card. The share and champion buttons build a message and open a
 * ShareDialog, while requestCount numbers each request so only the newest reply is used.
 */
package talrinex.android.sdk.account;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.share.core.third.ShareDialog;
import com.z.core.ViewHolderAdapter;
import com.z.core.StatusViewHolder;
import com.z.core.CoreUtils;
import talrinex.android.sdk.GxShareBuilder;
import talrinex.android.sdk.model.Achievement;
import talrinex.android.sdk.model.PagedResult;
import talrinex.android.sdk.pay.PayHelper;
import talrinex.android.sdk.account.ui.SelectionClickListener;

public class ScoreDetailFragment extends Fragment implements
		View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener,
		talrinex.android.sdk.account.CallBack {

	private ViewHolderAdapter<Achievement> scoreAdapter;

	/**
	 * Incremented before each request and passed as its id. Callbacks act only when the id equals
	 * the current count, so after requests 1 and 2, a late reply to request 1 is ignored. Reset to
	 * 0 whenever the view is created.
	 */
	int requestCount;// 请求了几次后台

	private Animation enterAnimation, exitAnimation;

	/**
	 * Set in onAnimationStart: true when highScoreFrame was hidden and is being shown, false
	 * otherwise. onAnimationEnd then hides the other panel.
	 */
	boolean showingAchievement = true;// 当前显示哪个面板
	private StatusViewHolder loader;
	private TextView titleView;
	private SelectionClickListener tabSwitcher;
	private View achievementFrame, highScoreFrame, rootView;

	private int championId, backId;

	/**
	 * championScore is non-null while a chosen row is on the card; both back and the share text
	 * check it.
	 */
	private Achievement myScore, championScore;

	/**
	 * Called on first view creation and each time the screen is shown again, so the card follows
	 * the current arguments.
	 */
	private void refreshMyScore() {// 此刻我们的料子已经有了
		loader.showState(1);
		myScore = Achievement.fromBundle(getArguments());
		titleView.setText(myScore.getAchievementName());
		bindMyScore();
		requestScores();
	}

	/**
	 * Uses the account manager's share builder, or the default builder when that one has no share
	 * method. The launcher icon is attached when its lookup returns a non-zero id; a decode error
	 * is caught, and the share goes ahead with text only.
	 */
	private void shareScore(String text) {
		GxShareBuilder sharer = ((AccountManagerActivity) getActivity())
				.getAccountManager().getShareBuilder();
		if (!sharer.hasShareMethod()) {// 没有分享方法
			sharer = GxShareBuilder.defaultShareMethod();
		}
		sharer.resetShareInfo();
		sharer.addShareMessage(text);
		int shareImageId = PayHelper.getResourceId(getActivity(),
				"ic_launcher", "drawable");
		if (shareImageId != 0) {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						shareImageId);
				sharer.addShareImage(bitmap);
			} catch (Exception e) {
			}
		}
		Dialog dialog = new ShareDialog(getActivity(), sharer);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * The count goes up before the call, so the id sent is the one the callbacks compare against.
	 */
	private void requestScores() {
		requestCount++;
		((AccountManagerActivity) getActivity()).getAccountHelper().requestAchievementScores(
				myScore.getAchievementId(), this, requestCount);
	}

	/**
	 * Sets the progress bar and its label to p percent.
	 */
	private void updateProgress(int p) {
		int progressResId = PayHelper.getResourceId(getActivity(),
				"gx_progress", "id");
		((ProgressBar) rootView.findViewById(progressResId)).setProgress(p);
		int labelResId = PayHelper.getResourceId(getActivity(),
				"gx_complete_progress", "id");
		((TextView) rootView.findViewById(labelResId))
				.setText("成就完成度" + p + "%");
	}

	/**
	 * Writes the user's own score onto the card; a score of 0 shows a no-high-score message
	 * instead of the reach time.
	 */
	private void bindMyScore() {
		// 显示自己的成就
		scoreAdapter.loadImage((ImageView) highScoreFrame
				.findViewById(android.R.id.icon), myScore.getPic(), true);
		((TextView) highScoreFrame.findViewById(android.R.id.text1))
				.setText(String.valueOf(myScore.score));
		TextView messageView = (TextView) highScoreFrame
				.findViewById(android.R.id.text2);
		if (myScore.score == 0) {
			messageView.setText("还没有任何高分");
		} else {
			messageView.setText(String.format("我在%s创下高分",
					myScore.getScoreReachTime()));// 完成时间
		}
	}

	/**
	 * Puts championScore on the card, slides achievementFrame out to the right and highScoreFrame
	 * in, and disables button2 while the card is shown. enterAnimation is built once and reused,
	 * with this fragment as its listener.
	 */
	private void bindChampionScore() {
		scoreAdapter.loadImage((ImageView) highScoreFrame
				.findViewById(android.R.id.icon), championScore.getPic(),
				true);
		((TextView) highScoreFrame.findViewById(android.R.id.text1))
				.setText(String.valueOf(championScore.getAchievementName()));
		((TextView) highScoreFrame.findViewById(android.R.id.text2))
				.setText(championScore.getReachTime());
		AccountManagerActivity activity = (AccountManagerActivity) getActivity();
		if (enterAnimation == null) {
			enterAnimation = AnimationUtils.loadAnimation(getActivity(),
					activity.rightInAnim);
			enterAnimation.setAnimationListener(this);
		}
		achievementFrame.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), activity.rightOutAnim));
		highScoreFrame.startAnimation(enterAnimation);
		rootView.findViewById(android.R.id.button2).setEnabled(false);
	}

	@Override
	public final void onProgress(int requestId) {
		// Only the newest request may change the loader state; stale ids are ignored.
		if (requestId == requestCount && loader != null) {
			loader.showState(3);
		}
	}

	@Override
	public final void onSuccess(int requestId, Result result) {
		if (isDetached() || loader == null) {
			return;
		}
		if (requestId == requestCount) {
			loader.hide();
			if (result != null && result instanceof PagedResult) {
				PagedResult p = (PagedResult) result;
				// An empty page shows loader state 2. Otherwise the list is cleared and refilled,
				// so repeated requests do not stack items.
				if (p.isEmpty()) {
					loader.showState(2);
				} else {
					scoreAdapter.clear();
					scoreAdapter.addItems(p.result);
					// reachRate is scaled to a whole percent and truncated, so 0.5 gives 50 and
					// 0.999 gives 99.
					int progress = (int) (100 * Float.valueOf(p.reachRate));
					int progressResId = PayHelper.getResourceId(getActivity(),
							"gx_progress", "id");
					((ProgressBar) rootView.findViewById(progressResId))
							.setProgress(progress);
					int labelResId = PayHelper.getResourceId(getActivity(),
							"gx_complete_progress", "id");
					((TextView) rootView.findViewById(labelResId))
							.setText("成就完成度" + progress + "%");
				}
			} else {
				// A missing or non-paged result is handled the same way as onProgress.
				onProgress(requestId);
			}
		}
	}

	@Override
	public final void onFailure(int requestId, Result result) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only enterAnimation and exitAnimation carry this listener, so these callbacks run only
		// for the card's slides.
		if (showingAchievement) {
			achievementFrame.setVisibility(View.GONE);
		} else {
			highScoreFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// If the card is hidden, it is the one entering and is shown now so its animation is
		// visible; otherwise the list is the panel coming back.
		if (highScoreFrame.getVisibility() == View.GONE) {
			highScoreFrame.setVisibility(View.VISIBLE);
			showingAchievement = true;
		} else {
			achievementFrame.setVisibility(View.VISIBLE);
			showingAchievement = false;
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		switch (i) {
		// button1 and button2 switch panels directly, without animation.
		case android.R.id.button1:
			achievementFrame.setVisibility(View.VISIBLE);
			highScoreFrame.setVisibility(View.GONE);
			break;
		case android.R.id.button3: {// 分享
			String message = String.format("我在#%s# 获得%d的记录,谁来挑战一下?",
					myScore.getAchievementName(), myScore.score);
			// When an entry is on the card, the text names that entry instead of the user's score.
			if (championScore != null) {
				message = String.format("我在#%s# 不断努力终于完成了%s",
						myScore.getAchievementName(),
						championScore.getAchievementName());
			}
			shareScore(message);
		}
			break;
		default:
			// championId and backId are resolved at runtime, so they cannot be case labels and are
			// matched here instead.
			if (i == championId) {
				shareScore(String.format(
						"我在#%s#中已经获得了%d点成就,你获得多少了呢,敢来和我对比下吗?",
						CoreUtils.getAppName(getActivity(), "深讯游戏"), myScore.myPoint));
			} else if (i == backId) {
				// With an entry on the card, back restores the user's score, slides the panels the
				// other way, re-enables button2 and clears championScore. Only a second back
				// leaves the screen.
				if (championScore != null) {
					bindMyScore();
					AccountManagerActivity activity = (AccountManagerActivity) getActivity();
					if (exitAnimation == null) {
						exitAnimation = AnimationUtils.loadAnimation(activity,
								activity.leftOutAnim);
						exitAnimation.setAnimationListener(this);
					}
					achievementFrame.startAnimation(AnimationUtils
							.loadAnimation(activity, activity.leftInAnim));
					highScoreFrame.startAnimation(exitAnimation);
					rootView.findViewById(android.R.id.button2)
							.setEnabled(true);
					championScore = null;
				} else {
					getActivity().onBackPressed();
				}
			} else {
				// Any other id requests the list again; the waiting view is created with this
				// fragment as its click listener.
				requestScores();
			}
			break;
		case android.R.id.button2:
			achievementFrame.setVisibility(View.GONE);
			highScoreFrame.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Resources res = getResources();
		String packageName = getActivity().getPackageName();
		// 获取布局文件 容器
		int layoutId = res.getIdentifier("gx2_f_score_detial", "layout",
				packageName);
		// All layouts and ids are found by name in the host package.
		rootView = inflater.inflate(layoutId, container, Boolean.FALSE);
		titleView = (TextView) rootView.findViewById(res.getIdentifier(
				"gx_title", "id", packageName));
		achievementFrame = rootView.findViewById(res.getIdentifier(
				"gx_achievement_frame", "id", packageName));
		highScoreFrame = rootView.findViewById(res.getIdentifier(
				"gx_high_score_frame", "id", packageName));
		int layoutId2 = res.getIdentifier("gx2_item_my_score", "layout",
				packageName);
		scoreAdapter = new ViewHolderAdapter<Achievement>(ScoreViewHolder.class);
		scoreAdapter.setCacheDir(AccountUtils.getAppFile(
				"imageCache").getAbsolutePath());
		scoreAdapter.setItemLayout(layoutId2);
		ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);
		View header = inflater.inflate(
				res.getIdentifier("gx2_list_title", "layout", packageName),
				listView, Boolean.FALSE);
		listView.addHeaderView(header, null, false);
		listView.setAdapter(scoreAdapter);
		listView.setOnItemClickListener(this);
		championId = res.getIdentifier("gx_champion", "id", packageName);
		rootView.findViewById(championId).setOnClickListener(this);
		backId = res.getIdentifier("gx_back", "id", packageName);
		rootView.findViewById(backId).setOnClickListener(this);
		View shareBtn = rootView.findViewById(android.R.id.button3);
		shareBtn.setOnClickListener(this);
		View defaultBtn = rootView.findViewById(android.R.id.button1);
		// button1 and button2 are bound as tabs to SelectionClickListener, using the selected and
		// label drawables.
		tabSwitcher = new SelectionClickListener(this);
		int selectedState = res.getIdentifier("gx2_selector_reg", "drawable",
				packageName);
		int selectedLabel = res.getIdentifier("gx_top_label", "drawable",
				packageName);
		tabSwitcher.setBackgrounds(selectedState, selectedLabel);
		tabSwitcher.bind(defaultBtn);
		tabSwitcher.bind(rootView.findViewById(android.R.id.button2));
		loader = AccountUtils.createWaitingView(getActivity(), rootView, this);
		loader.showProgress("正在获取数据中");
		// The counter restarts with each new view, before onViewCreated sends the first request.
		requestCount = 0;
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tabSwitcher = null;
		// Clearing loader makes callbacks that arrive after destruction return early.
		loader.release();
		loader = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the view, adapter, animation and score references held by the fragment.
		scoreAdapter = null;
		titleView = null;
		tabSwitcher = null;
		loader = null;
		rootView = null;
		myScore = null;
		enterAnimation = exitAnimation = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// On show, the first tab is selected, and the user's card and the list are reloaded
			// from the arguments.
			tabSwitcher.onClick(getView().findViewById(android.R.id.button1));
			refreshMyScore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// View.getHandler is non-null only while the list is attached to a window. In that case
		// one is subtracted for the header, so list position 1 maps to index 0.
		position -= parent.getHandler() == null ? 0 : 1;// 兼容
		Achievement item = (Achievement) scoreAdapter.getItem(position);
		// Only reached entries can be put on the card; any other entry shows a not-reached toast.
		if (item.isReached()) {
			championScore = item;
			// 向右滑 第一次进入比较显示
			scoreAdapter.loadImage((ImageView) highScoreFrame
					.findViewById(android.R.id.icon), championScore.getPic(),
					true);
			((TextView) highScoreFrame.findViewById(android.R.id.text1))
					.setText(String.valueOf(championScore.getAchievementName()));
			((TextView) highScoreFrame.findViewById(android.R.id.text2))
					.setText(championScore.getReachTime());
			AccountManagerActivity activity = (AccountManagerActivity) getActivity();
			if (enterAnimation == null) {
				enterAnimation = AnimationUtils.loadAnimation(getActivity(),
						activity.rightInAnim);
				enterAnimation.setAnimationListener(this);
			}
			achievementFrame.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), activity.rightOutAnim));
			highScoreFrame.startAnimation(enterAnimation);
			rootView.findViewById(android.R.id.button2).setEnabled(false);
		} else {
			Toast.makeText(getActivity(), "您还未达成此项成就", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The request is sent before the first tab is selected.
		refreshMyScore();
		tabSwitcher
				.onClick(rootView.findViewById(android.R.id.button1));
	}
}
