/*
 * Shows the game screen: a flipping banner of recommended games, a horizontal strip of installed
 * games and a list of games not yet installed, with download and install actions. onViewCreated
 * calls loadData, which runs LoadDataRunnable on a new thread; that thread passes the main-looper
 * handler to GameListManager.refreshGameList, and handleMessage then fills the adapter, the
 * installed strip and the banner. Each GameInfo carries its download state as rank (a
 * DownloadManager status) and timestamp (a download id). handleMessage, onHiddenChanged,
 * cancelDownload and onValue keep that state in step with activity.downloadTasks. onCreateView
 * must run before all of these, since it creates the adapter, the handler and the views they use.
 */
package talrinex.android.sdk.account;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.z.core.CoreUtils;
import com.z.core.StatusViewHolder;
import com.z.core.ViewHolderAdapter;
import talrinex.android.sdk.account.ui.TabIndicator;
import talrinex.android.sdk.model.DownloadRecord;
import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.model.PagedResult;

import java.util.ArrayList;
import java.util.List;

public class GameListFragment extends Fragment implements Callback,
        OnClickListener, OnItemClickListener, OnItemLongClickListener,
        ValueCallback {

    /**
     * Handles three kinds of click. The banner flipper opens the hot game at the displayed child's
     * index, which matches because showBanner adds images in hot order. A row button (button1)
     * acts only while external storage is mounted. Any other view is an installed-game tile whose
     * tag indexes gameData.items.
     */
    public void onClick(View v) {
        if (this.flipperId == v.getId()) {
            final PagedResult<GameInfo> pagedResult = this.gameData;
            final int displayedChild = this.flipper.getDisplayedChild();
            this.activity.showGameDetail(pagedResult.hot.get(displayedChild));
        } else if (v.getId() == android.R.id.button1) {
            String externalStorageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                Object tag = v.getTag();
                if (tag != null) {
                    int index = (Integer) tag;
                    GameInfo item = (GameInfo) adapter.getItem(index);
                    // A running download is removed from the system using its id before that id is
                    // reset. A finished one is installed. Any other status does nothing.
                    switch (item.rank) {
                    case DownloadManager.STATUS_RUNNING:
                        DownloadManager manager = (DownloadManager) getActivity()
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.remove(item.timestamp);
                        item.rank = 0;
                        item.timestamp = 0;
                        this.gameData.loaded = Boolean.TRUE;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        GameDetailFragment.installApk(getActivity(),
                                item.getPackageName());
                        break;
                    }
                }
            }
        } else {
            Object tag = v.getTag();
            if (tag != null) {
                int index = (Integer) tag;
                try {
                    // Any failure to start the stored launch intent is printed and swallowed, so
                    // the tap simply does nothing.
                    startActivity(this.gameData.items.get(index).launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    ViewHolderAdapter<GameInfo> adapter;
    /**
     * Package-private so LoadDataRunnable can pass it to the loader. It is bound to the main
     * looper, so handleMessage runs on the UI thread.
     */
    Handler handler;

    private ViewFlipper flipper;
    private TextView installedTitle;
    private TextView uninstalledTitle;
    private OnClickListener clickListener;
    private HorizontalScrollView bannerScroll;

    /**
     * Holds the last loaded result. Its hot list feeds the banner and its items list feeds the
     * installed strip; its result list is cleared once it has been copied into the adapter.
     */
    private PagedResult<GameInfo> gameData;

    private StatusViewHolder statusView;
    private TabIndicator tipsHelper;

    /**
     * Set in onCreateView to true on API 9 or later. It gates both the long-press cancel and
     * LoadDataRunnable's loading of stored download records.
     */
    boolean supportsLongClick;
    /**
     * Resource id of the banner flipper, looked up by name at runtime, so onClick compares against
     * this field rather than a constant.
     */
    private int flipperId;
    AccountManagerActivity activity;
    /**
     * Stored download records loaded by LoadDataRunnable. handleMessage applies them once to the
     * new result, hands the list to activity.downloadTasks and sets this field back to null.
     */
    List<DownloadRecord> pendingStates;

    private void initClickListener() {
        this.clickListener = new ItemClickListener(this);
    }

    /**
     * Reached through ItemClickListener with a row's adapter position. An installed package is
     * launched. Otherwise, and only when CoreUtils.isAvailable(TRUE) returns true, a running
     * download is cancelled or a finished one is installed.
     */
    void handleItemClick(int pos) {
        Object obj = adapter.getItem(pos);
        final GameInfo item = (GameInfo) obj;
        Intent intent = getActivity().getPackageManager()
                .getLaunchIntentForPackage(item.getPackageName());
        if (intent != null) {
            startActivity(intent);
        } else if (CoreUtils.isAvailable(Boolean.TRUE)) {
            switch (item.rank) {
            case DownloadManager.STATUS_RUNNING:
                cancelDownload(item);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                GameDetailFragment.installApk(getActivity(),
                        item.getPackageName());
                break;
            }
        }
    }

    /**
     * Cancels a download in the system, removes it from activity.downloadTasks and clears it on
     * the item, then saves the shortened list and redraws the rows. The id must be used for both
     * removals before it is zeroed, because afterwards the item no longer knows its download.
     */
    private void cancelDownload(GameInfo item) {
        DownloadManager manager = (DownloadManager) getActivity()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(item.timestamp);
        CoreUtils.remove(this.activity.downloadTasks, Long.valueOf(item.timestamp));
        item.timestamp = 0;
        item.rank = 0;
        GameDetailFragment.saveGameList(this.activity.downloadTasks);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示已安装游戏列表
     * 
     * @param list
     */
    private void showInstalledGames(final List<GameInfo> list) {
        LinearLayout panel;
        // A HorizontalScrollView can hold only one direct child, so an existing panel is emptied
        // and detached here and then added back at the end.
        if (this.bannerScroll.getChildCount() > 0) {
            panel = (LinearLayout) this.bannerScroll.getChildAt(0);
            panel.removeAllViews();
            this.bannerScroll.removeAllViews();
        } else {
            panel = new LinearLayout(getActivity());
        }

        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final Resources resources = getResources();
        String packageName = getActivity().getPackageName();
        // getIdentifier returns 0 when the name is missing from the host package.
        final int itemId = resources.getIdentifier("gx2_item2_recome_game",
                "layout", packageName);

        int size = list.size();
        for (int i = 0; i < size; i++) {
            GameInfo obj = list.get(i);
            View itemView = inflater.inflate(itemId, panel, Boolean.FALSE);
            TextView title = (TextView) itemView.findViewById(android.R.id.title);
            title.setText(obj.getAppName());
            // The tile's tag is its index in list, which onClick uses to pick from gameData.items.
            // The two agree because handleMessage and onHiddenChanged pass gameData.items whenever
            // it is set.
            itemView.setTag(i);

            ImageView icon = (ImageView) itemView.findViewById(android.R.id.icon);
            panel.addView(itemView);
            // A failed image load only loses the icon; the tile has already been added and still
            // gets its click listener.
            try {
                adapter.loadImage(icon, obj.getPicUrl(), Boolean.TRUE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            itemView.setOnClickListener(this);
        }
        // The count is the size of the list just drawn, so three tiles show (3).
        String format = String.format("已安装的游戏(%d)", list.size());
        this.installedTitle.setText(format);
        this.bannerScroll.addView(panel);
    }

    /**
     * Builds a full-width image of the given pixel height, scaled to fill and cropped so images of
     * other ratios leave no gaps.
     */
    private ImageView createBannerImage(int height) {
        ImageView imageView = new ImageView(getActivity());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                height);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Each call starts a new thread: once when the view is first created, and again on every tap
     * of the reload view. Results come back through handler.
     */
    final void loadData() {
        Thread thread = new Thread(new LoadDataRunnable(this));
        thread.start();
    }

    /**
     * Adds one image per hot game to the flipper and starts flipping. It then places a
     * bottom-centred indicator row in the flipper's parent and links that row to the flipper. Does
     * nothing for a null or empty list.
     */
    private void showBanner(List<GameInfo> items) {
        if (items != null && !items.isEmpty()) {
            String packageName = getActivity().getPackageName();
            Resources resources = getResources();
            int bannerId = resources.getIdentifier("gx2_220", "dimen",
                    packageName);
            int height = resources.getDimensionPixelSize(bannerId);

            for (GameInfo game : items) {
                ImageView image = createBannerImage(height);
                this.flipper.addView(image);
                adapter.loadImage(image, game.getAdPic(), Boolean.TRUE);
            }
            flipper.startFlipping();

            int tipsSize = resources.getIdentifier("gx2_8", "dimen",
                    getActivity().getPackageName());
            int shapeId = resources.getIdentifier("gx_view_tips", "drawable",
                    getActivity().getPackageName());
            int dimensionPixelSize = resources.getDimensionPixelSize(tipsSize);
            // The indicator count comes from gameData.hot, so gameData must be assigned before
            // this runs, as handleMessage does. With gx2_8 at 8 px, the sizes passed are 32 and 8.
            View indicator = this.tipsHelper.createIndicators(
                    this.gameData.hot.size(), getActivity(),
                    dimensionPixelSize << 2, dimensionPixelSize, shapeId);

            ViewGroup layout = (ViewGroup) this.flipper.getParent();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The margin is in raw pixels and is not scaled by screen density.
            params.bottomMargin = 10;
            layout.addView(indicator, params);

            this.tipsHelper.setFlipper(this.flipper);
        }
    }

    /**
     * Builds the same indicator row as the end of showBanner, sized from gx2_8 in the same way.
     */
    private void showTips() {
        Resources res = getResources();
        int dimenId = res
                .getIdentifier("gx2_8", "dimen", getActivity()
                        .getPackageName());
        int drawableId = res.getIdentifier("gx_view_tips", "drawable",
                getActivity().getPackageName());

        int dimensionPixelSize = res.getDimensionPixelSize(dimenId);

        int circleSize = dimensionPixelSize << 2;
        View indicator = this.tipsHelper.createIndicators(
                this.gameData.hot.size(), getActivity(), circleSize,
                dimensionPixelSize, drawableId);

        ViewGroup layout = (ViewGroup) this.flipper.getParent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = 10;
        layout.addView(indicator, params);
        this.tipsHelper.setFlipper(this.flipper);
    }

    @Override
    public final void onValue(long index) {
        Log.i("zxj", "onComple");
        if (isDetached())
            return;

        if (adapter == null)
            return;

        int count = adapter.getCount();
        GameInfo item = new GameInfo();
        for (int i = 0; i < count; i++) {
            item = (GameInfo) adapter.getItem(i);
            if (item.timestamp == index) {
                item.rank = DownloadManager.STATUS_SUCCESSFUL;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message that arrives while the fragment is attached and its status view is alive
        // hides the waiting view. Only what 1 with a PagedResult fills the screen: an empty result
        // shows state 2, and any other object shows state 3. Every path returns false.
        if (isDetached() || statusView == null)
            return Boolean.FALSE;

        statusView.hide();
        if (msg.what != 1 || msg.obj == null) {
            return Boolean.FALSE;
        }

        if ((msg.obj instanceof PagedResult<?>)) {
            PagedResult<GameInfo> result = (PagedResult<GameInfo>) msg.obj;

            if (result.isEmpty()) {
                statusView.showState(2);
                return Boolean.FALSE;
            }

            // Copies each stored record's status and download id onto the game with the same id,
            // for both the list games and the banner games, before they are shown.
            if (this.pendingStates != null) {
                // apply stored download states to the uninstalled games
                for (GameInfo game : result.result) {
                    int index = pendingStates.indexOf(DownloadRecord.findInList(pendingStates, game.getGameId()));
                    if (index >= 0) {
                        DownloadRecord record = pendingStates.get(index);
                        game.rank = record.status;
                        game.timestamp = record.downloadId;
                    }
                }

                // apply stored download states to the recommended games
                for (GameInfo game : result.hot) {
                    int index = pendingStates.indexOf(DownloadRecord.findInList(pendingStates, game.getGameId()));
                    if (index >= 0) {
                        DownloadRecord record = pendingStates.get(index);
                        game.rank = record.status;
                        game.timestamp = record.downloadId;
                    }
                }

                // Handing the records over and clearing the field makes them apply only once per
                // load.
                this.activity.downloadTasks = pendingStates;
                pendingStates = null;
            }

            adapter.clear();
            adapter.addAll(result.result);
            // free memory
            result.result = null;
            // Must be set before showBanner, which reads gameData.hot for the indicator count.
            this.gameData = result;
            // Counted after addAll, so five uninstalled rows give (5).
            String format = String.format("未安装的游戏(%d)", adapter.getCount());
            this.uninstalledTitle.setText(format);
            // show installed games
            showInstalledGames(result.items);
            showBanner(result.hot);
        } else {
            statusView.showState(3);
        }
        return Boolean.FALSE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resolves layouts and ids by name from the host package. It builds the adapter with
        // GameItemView rows and an ItemClickListener for their buttons, and adds the banner and
        // installed strip as a header.
        Resources res = getResources();
        activity = (AccountManagerActivity) getActivity();
        String pkgName = getActivity().getPackageName();
        View v = inflater.inflate(
                res.getIdentifier("gx2_f_recom_game", "layout", pkgName),
                container, Boolean.FALSE);

        int id = res.getIdentifier("gx2_item_recome_game", "layout", pkgName);
        adapter = new ViewHolderAdapter<GameInfo>(GameItemView.class);
        adapter.setLayoutId(id);

        clickListener = new ItemClickListener(this);
        adapter.setClickListener(clickListener);
        String file = AccountUtils.getAppFile("imageCache")
                .getAbsolutePath();
        adapter.setCacheDir(file);

        ListView listView = (ListView) v.findViewById(android.R.id.list);
        View header = inflater.inflate(res.getIdentifier("gx2_recome_game_head", "layout", pkgName),
                        listView, Boolean.FALSE);
        // The header is not selectable and takes list position 0, so list positions run one ahead
        // of adapter positions; onItemClick and onItemLongClick correct for this.
        listView.addHeaderView(header, null, false);

        this.flipperId = res.getIdentifier("gx2_flipper", "id", pkgName);
        this.flipper = (ViewFlipper) header.findViewById(this.flipperId);
        this.flipper.setOnClickListener(this);
        this.bannerScroll = (HorizontalScrollView) header.findViewById(res.getIdentifier("gx2_hor", "id", pkgName));
        this.installedTitle = (TextView) header.findViewById(android.R.id.text1);
        this.uninstalledTitle = (TextView) header.findViewById(android.R.id.text2);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The platform DownloadManager exists from API 9, Gingerbread.
        supportsLongClick = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        if (this.supportsLongClick) {
            listView.setOnItemLongClickListener(this);
        }

        // Progress shows until handleMessage hides it. The retry action calls loadData again
        // through ReloadClickListener.
        this.statusView = AccountUtils.createWaitingView(this.getActivity(), v, new ReloadClickListener(this));
        statusView.showProgress("正在获取数据");

        tipsHelper = new TabIndicator(getActivity());
        // Created here, before onViewCreated starts the loader, so the loader has a handler to
        // post to.
        handler = new Handler(Looper.getMainLooper(), this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and clearing statusView makes any later handleMessage return early.
        if (statusView != null) {
            statusView.release();
            statusView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // update download status when the fragment is visible
        if (Boolean.FALSE.equals(hidden) && adapter != null
                && adapter.getCount() > 0
                && this.activity.downloadTasks != null) {
            PackageManager pm = getActivity().getPackageManager();
            Intent launch = null;

            // the items that need to be added to the list
            List<GameInfo> items = new ArrayList<GameInfo>();

            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                GameInfo game = (GameInfo) adapter.getItem(i);

                // determine whether the current game has a download record
                DownloadRecord record = DownloadRecord.findInList(
                        this.activity.downloadTasks, game.getGameId());
                if (null != record) {
                    launch = pm.getLaunchIntentForPackage(game.getPackageName());
                    if (launch != null) {
                        game.launchIntent = launch;
                        items.add(game);
                    } else {
                        game.timestamp = record.downloadId;
                        game.rank = record.status;
                    }
                }
            }

            // Rows are removed only after the loop, so the index walk over the adapter is not
            // disturbed.
            if (!items.isEmpty()) {
                adapter.removeAll(items);
                if (gameData != null && gameData.items != null) {
                    // add new items to the list
                    gameData.items.addAll(items);
                    // Redrawing the whole installed list keeps each tile's tag matching its index
                    // in gameData.items.
                    items = gameData.items;
                }
                showInstalledGames(items);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Removes the header offset, so the first game row at list position 1 becomes adapter item
        // 0.
        position -= 1;
        AccountManagerActivity activity = (AccountManagerActivity) getActivity();
        GameInfo game = (GameInfo) adapter.getItem(position);
        activity.showGameDetail(game);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        position -= 1;
        GameInfo item = (GameInfo) adapter.getItem(position);
        // cancel the download if there is one
        if (item.timestamp > 0) {
            cancelDownload(item);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, since handleMessage writes into the views
        // built in onCreateView.
        loadData();
    }
}
