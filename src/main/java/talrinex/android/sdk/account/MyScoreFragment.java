/*
 * List of the user's achievement scores. onCreateView builds the list with a header row and a
 * waiting view whose retry action reloads the data. onViewCreated starts the request through the
 * account helper. onSuccess then hides the waiting view and either appends the items or shows the
 * empty state. Tapping a row hands the chosen Achievement to the activity for its detail screen.
 */
package talrinex.android.sdk.account;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.z.core.ViewHolderAdapter;
import com.z.core.StatusViewHolder;
import talrinex.android.sdk.model.Achievement;
import talrinex.android.sdk.model.PagedResult;

public class MyScoreFragment extends Fragment implements
		AdapterView.OnItemClickListener, talrinex.android.sdk.account.CallBack {

	private final static int INITIAL_PAGE = 1;
	private final static int PAGE_SIZE = 60;
	private ViewHolderAdapter<Achievement> scoreAdapter;
	private StatusViewHolder loader;// 进度加载
	private int pageIndex;

	final void loadScores() {
		((AccountManagerActivity) getActivity()).getAccountHelper().requestMyScores(this);
	}

	@Override
	public final void onProgress(int requestId) {
		// Callbacks that arrive after onDestroy find loader null and do nothing.
		if (!isDetached() && loader != null) {
			loader.showState(3);
		}
	}

	@Override
	public final void onSuccess(int requestId, Result result) {
		if (isDetached() || loader == null)
			return;
		loader.hide();
		// Any result that is not a PagedResult, including null, is handled the same way as
		// onProgress.
		if (result != null && result instanceof PagedResult) {
			PagedResult p = (PagedResult) result;
			// An empty page shows loader state 2. Otherwise addItems is called without clearing
			// first, whereas the detail screen clears the list before adding.
			if (p.isEmpty()) {
				loader.showState(2);
			} else if (scoreAdapter != null) {
				scoreAdapter.addItems(p.result);
			}
		} else {
			onProgress(requestId);
		}
	}

	@Override
	public final void onFailure(int requestId, Result result) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Resources res = getResources();
		AccountManagerActivity activity = (AccountManagerActivity) getActivity();
		activity.getActiveAccount();
		String packageName = getActivity().getPackageName();
		// 获取布局文件 容器
		int layoutId = res.getIdentifier("gx2_f_my_score", "layout",
				packageName);
		View rootView = inflater.inflate(layoutId, container, Boolean.FALSE);
		int layoutId2 = res.getIdentifier("gx2_item_my_score", "layout",
				packageName);
		scoreAdapter = new ViewHolderAdapter<Achievement>(ScoreViewHolder.class);
		scoreAdapter.setItemLayout(layoutId2);
		// Row images are cached under the app's imageCache directory.
		scoreAdapter.setCacheDir(AccountUtils.getAppFile(
				"imageCache").getAbsolutePath());
		ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		View header = inflater.inflate(
				res.getIdentifier("gx2_list_title", "layout", packageName),
				listView, Boolean.FALSE);
		// The header is added as not selectable, which makes every list position one above its
		// adapter index.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(scoreAdapter);
		// Retry clicks on the waiting view call loadScores again through RetryClickListener.
		loader = AccountUtils.createWaitingView(getActivity(), rootView,
				new RetryClickListener(this));
		loader.showProgress("正在获取数据");
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing and clearing loader makes late callbacks return early.
		loader.release();
		loader = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Shifts past the header: the first row, at list position 1, maps to adapter index 0.
		position -= 1;// 加header
		Achievement item = (Achievement) scoreAdapter.getItem(position);
		if (item != null) {
			((AccountManagerActivity) getActivity()).showScoreDetail(item);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The request starts only once the view exists, because the callbacks use loader and
		// scoreAdapter.
		loadScores();
	}

}
