/*
 * Shows one game: its title, its note, a horizontal strip of screenshots and a single action
 * button that either launches the installed game, opens the download URL, or starts, cancels or
 * installs a DownloadManager download. The game comes from the fragment arguments, or from saved
 * state, in onViewCreated and onHiddenChanged. refreshGameState then copies the matching
 * DownloadRecord from the hosting AccountManagerActivity's downloadTasks into game.timestamp (the
 * download id) and game.rank (the status), and updateButtons picks the button label from those
 * fields. Screenshots are requested through AccountApi.loadGamePictures with this fragment as the
 * callback.
 */
package talrinex.android.sdk.account;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.mgson.Gson;

import com.z.core.CoreUtils;
import com.z.core.StatusViewHolder;

import talrinex.android.sdk.account.ui.GxImageView;
import talrinex.android.sdk.model.CommandResult;
import talrinex.android.sdk.model.DownloadRecord;
import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.model.PicList;
import talrinex.android.sdk.pay.PayHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameDetailFragment extends Fragment implements View.OnClickListener, CallBack, ValueCallback {


    private TextView titleView;

    private TextView descriptionView;

    private HorizontalScrollView screenshotScroll;

    private StatusViewHolder loader;

    private GameInfo game;

    private boolean supportsDownloadManager;

    private Button actionButton;

    private AccountManagerActivity activity;

    /**
     * Requires game to be non-null and the fragment to be attached to an AccountManagerActivity.
     * The result comes back through this fragment's onProgress, onFailure and onSuccess methods.
     */
    final void registerCallback() {
        AccountApi helper = ((AccountManagerActivity) getActivity()).getAccountHelper();
        helper.loadGamePictures(game.getGameId(), this);
    }

    /**
     * Below Gingerbread the download URL is simply handed to a viewer. Otherwise game.rank drives
     * the action: STATUS_SUCCESSFUL installs, FAILED or 0 enqueues a new download, and RUNNING
     * cancels it. Any other status, such as pending or paused, does nothing.
     */
    private void handleDownloadAction(GameInfo game) {
        final Activity context = getActivity();
        if (!supportsDownloadManager) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(game.getDownUrl()));
            startActivity(intent);
        } else {
            List<DownloadRecord> games = activity.downloadTasks;
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Activity.DOWNLOAD_SERVICE);
                switch (game.rank) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        installApk(getActivity(), game.getPackageName());
                        break;
                    case DownloadManager.STATUS_FAILED:
                    // A rank of 0 is what refreshGameState and the cancel branch leave behind when
                    // no download exists, so it is treated like a failed download and starts a
                    // fresh one.
                    case 0:
                        Uri uri = Uri.parse(game.getDownUrl());
                        DownloadManager.Request r = new DownloadManager.Request(uri);
                        // Wi-Fi only, so the download waits rather than using mobile data.
                        r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        r.setTitle(game.getAppName());
                        r.setDescription("游戏正在下载中");
                        r.setMimeType("application/vnd.android.package-archive");
                        r.setVisibleInDownloadsUi(Boolean.TRUE);
                        // The file is saved under the package name with no extension. installApk
                        // rebuilds the same path from the package name, so both places must stay
                        // in step.
                        r.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS, game.getPackageName());
                        // enqueue returns the download id. onValue compares incoming ids against
                        // this stored value to detect completion.
                        game.timestamp = dm.enqueue(r);
                        game.rank = DownloadManager.STATUS_RUNNING;
                        updateButtons(Boolean.FALSE);


                        // If a record for this game id already exists, it is updated in place;
                        // otherwise a new one is appended. When the list is null, a new list is
                        // created and stored on the activity so that later calls to
                        // refreshGameState can see it.
                        if (games != null) {
                            DownloadRecord dws = (DownloadRecord) CoreUtils.findRecord(games, game.getGameId());
                            Log.i("gxdebug", "GxDownloadStatus length " + games.size());
                            if (dws != null) {
                                dws.downloadId = game.timestamp;
                                dws.status = game.rank;
                            } else {
                                dws = new DownloadRecord(game.getGameId(),
                                        game.timestamp, game.rank);

                                games.add(dws);
                            }

                        } else {
                            games = activity.downloadTasks = new ArrayList<DownloadRecord>();
                            games.add(new DownloadRecord(game.getGameId(),
                                    game.timestamp, game.rank));
                        }
                        saveGameList(games);
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        if (games != null) {
                            // findInList returns the record for this id, and indexOf then gives
                            // its position, or -1 when there is none, in which case nothing is
                            // removed.
                            int id = games.indexOf(DownloadRecord.findInList(games, game.getGameId()));
                            if (id >= 0) {
                                games.remove(id);
                            }
                        }
                        // DownloadManager.remove cancels the download and deletes any partial file
                        // for that id.
                        dm.remove(game.timestamp);
                        game.rank = 0;
                        game.timestamp = 0;
                        this.game.timestamp = 0;
                        this.game.rank = 0;
                        CoreUtils.removeRecord(activity.downloadTasks, game.timestamp);
                        updateButtons(Boolean.FALSE);
                        saveGameList(games);
                        break;
                    default:
                        break;
                }

            } else {
                // Toast duration 0 is Toast.LENGTH_SHORT; the toast appears when external storage
                // is not mounted.
                Toast.makeText(context, "没有外部存储卡", 0).show();
            }
        }
    }

    /**
     * A null list writes nothing. Otherwise the list is written as JSON over the app file named
     * "download". The TypeToken type keeps DownloadRecord as the element type in that JSON.
     */
    protected static final void saveGameList(List<DownloadRecord> tasks) {
        if (tasks != null) {
            Log.i("gxdebug", "save mGames size " + tasks.size());
            File file = AccountUtils.getAppFile("download");
            final Type listType = new DownloadListTypeToken().getType();
            String st = new Gson().toJson(tasks, listType);
            Log.i("gxdebug", "st " + st);
            CoreUtils.writeFile(file, st);
        }
    }

    /**
     * Label precedence: a launch intent always wins with the play label. Download labels are set
     * only when DownloadManager is supported; otherwise the layout's own text stays. Passing true
     * also reloads the screenshots.
     */
    private void updateButtons(boolean r) {
        if (game != null) {
            titleView.setText(game.getAppName());
            descriptionView.setText(game.getNote());


            if (this.supportsDownloadManager) {
                String text = "下载";
                if (this.game.rank == DownloadManager.STATUS_SUCCESSFUL) {
                    text = "安装";
                } else if (this.game.rank == DownloadManager.STATUS_RUNNING) {
                    text = "取消下载";
                }
                actionButton.setText(text);
            }
            if (game.launchIntent != null) {
                actionButton.setText("开始游戏");
            }


            if (r)
                registerCallback();
        }
    }

    /**
     * Builds a file URI for the public Downloads folder plus the package-name file that
     * handleDownloadAction wrote. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
     * installer. The method returns true unconditionally.
     */
    public static boolean installApk(Context context, String apk) {
        Uri uri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        ), apk);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    /**
     * Each screenshot view wraps its content with 2 px padding and is scaled with CENTER_INSIDE.
     */
    private GxImageView createScreenshotView() {
        GxImageView iv = new GxImageView(getActivity());
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setPadding(2, 2, 2, 2);
        return iv;
    }

    /**
     * Download fields are reset to 0 before the scan, so a game with no record shows the
     * start-download label; the first matching record wins. If downloadTasks is null, the reset is
     * skipped and the previous values remain. The launch intent is null when the package is not
     * installed.
     */
    private void refreshGameState() {

        if (game != null && activity.downloadTasks != null) {
            game.timestamp = 0;
            game.rank = 0;
            for (DownloadRecord record : activity.downloadTasks) {
                if (!TextUtils.isEmpty(record.jycId)
                        && record.jycId.equals(game.getGameId())) {
                    game.timestamp = record.downloadId;
                    game.rank = record.status;
                    break;
                }
            }
        }
        if (game != null && game.hasPackageName()) {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(game.getPackageName());
            game.launchIntent = intent;

        }

    }

    @Override
    public void onProgress(int resultCode) {
        if (!isDetached()) {
            loader.showState(3);
        }

    }

    /**
     * The strip is replaced only when onFailure managed to attach a view to the same result.
     */
    @Override
    public void onSuccess(int resultCode, Result result) {
        if (!isDetached()) {
        	loader.dismiss();
            if (result != null && result instanceof CommandResult) {
                CommandResult command = (CommandResult) result;
                if (command.attachment != null) {
                    screenshotScroll.removeAllViews();
                    screenshotScroll.addView((View)command.attachment);
                }
            }
        }

    }

    /**
     * 8 is the value of DownloadManager.STATUS_SUCCESSFUL, so a matching download id switches the
     * button to the install label.
     */
    @Override
    public void onValue(long timestamp) {
        if (game != null && timestamp == game.timestamp) {
            game.rank = 8;
            updateButtons(Boolean.FALSE);
        }
    }

    // Builds the screenshot strip and stores it on the result for onSuccess to show.
    @Override
    public void onFailure(int resultCode, final Result result) {
        // The result is cast to CommandResult without a check. Thumbnail size is three fifths of
        // the shorter screen side; for example, a 1080x1920 screen gives 1080*3/5 = 648. A URL
        // string such as "a,b" yields two views. If the fragment detaches, the loop stops and
        // nothing is attached.
        if (result != null) {
            final CommandResult command = (CommandResult) result;
            if (command.data != null && command.data instanceof PicList) {
                String url = ((PicList) command.data).picUrls;

                if (!TextUtils.isEmpty(url)) {
                    String[] imageUrls = url.split(",");
                    final LinearLayout lv = new LinearLayout(getActivity());
                    final DisplayMetrics metrics = getResources().getDisplayMetrics();
                    final int size = Math.min(metrics.heightPixels,
                            metrics.widthPixels) * 3 / 5;
                    lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lv.setOrientation(LinearLayout.HORIZONTAL);
                    int count = imageUrls.length;
                    String imageCacheDir = AccountUtils.getAppFile("imageCache").getAbsolutePath();
                    for (int i = 0; i < count && !isDetached(); i++) {
                        GxImageView iv = createScreenshotView();
                        lv.addView(iv);
                        iv.setCachePath(imageCacheDir);
                        iv.setPicturePath(imageUrls[i], 0, size);
                    }
                    if (!isDetached()) {
                        command.attachment = lv;
                    }
                }

            }

        }
    }

    /**
     * android.R.id.button2 is the action button. Any other clicked view, which here means gx_back,
     * goes back.
     */
    @Override
    public void onClick(View v) {
        Log.i("gxdebug", "onClickonClickonClickonClick");
        int id = v.getId();
        if (id == android.R.id.button2) {
            if (game.launchIntent != null) {
                startActivity(game.launchIntent);
            } else {
                handleDownloadAction(game);
            }
        } else {

            getActivity().onBackPressed();
        }
    }

    /**
     * Layout and view ids are looked up by name through PayHelper.getResourceId. DownloadManager
     * support means API level 9 (Gingerbread) or higher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (AccountManagerActivity) getActivity();


        View root = inflater.inflate(PayHelper.getResourceId(activity,
                "gx2_f_recom_game_detial", "layout"), container, Boolean.FALSE);
        titleView = (TextView) root.findViewById(PayHelper.getResourceId(activity,
                "gx_title", "id"));
        (root.findViewById(PayHelper.getResourceId(activity, "gx_back", "id"))).setOnClickListener(this);

        actionButton = (Button) root.findViewById(android.R.id.button2);
        actionButton.setOnClickListener(this);


        descriptionView = (TextView) root.findViewById(android.R.id.text1);
        screenshotScroll = (HorizontalScrollView) root.findViewById(PayHelper.getResourceId(activity,
                "gx2_game_shut", "id"));
        supportsDownloadManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

        loader = AccountUtils.createWaitingView(getActivity(), root, new FragmentClickListener(this));
        return root;
    }

    /**
     * When the fragment is shown again with a different GameInfo instance, the old strip is
     * cleared, the loading state is shown, and updateButtons(true) requests new screenshots. The
     * same instance only refreshes the download state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            final GameInfo info = GameInfo.fromBundle(getArguments(), true);
            if (info != null) {
                boolean n = info == game;
                if (!n) {
                    if (screenshotScroll != null) {
                        screenshotScroll.removeAllViews();
                    }
                    game = info;
                    loader.showState(1);
                }
                refreshGameState();
                updateButtons(!n);
            }
        }
    }

    /**
     * Download or install state may have changed while the fragment was paused. Any exception is
     * printed and then ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            refreshGameState();
            updateButtons(Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes game is non-null; saving the fragment's state with no game throws a
     * NullPointerException.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        game.saveToBundle(outState);
    }

    /**
     * Fragment arguments take priority, and saved state is only the fallback. If game is still
     * null, updateButtons does nothing, so no screenshots are requested.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        game = GameInfo.fromBundle(getArguments(), true);
        if (game == null && savedInstanceState != null) {
            game = GameInfo.fromBundle(savedInstanceState, true);
        }
        loader.showState(1);
        updateButtons(true);
    }
}
