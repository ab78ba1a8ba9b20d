/*
 * Runs a card-flip guessing game on a three-column grid, with its replies and timers all delivered
 * through one handler keyed by message code. Before a sex is chosen, a short preview list (reply
 * 2) is cycled: AnimateTask posts tick 100 every 1.5 s, and each tick flips one card face up and
 * the previous one back. Choosing a sex fetches a larger list (reply 1), which is cut down to a
 * board of up to nine cards. Picking a card flips it, shows its result text and requests that
 * card's game (reply 3); a later tap on a face-up "游戏" card queues that game's download. The flags
 * chooseSex, isPlay and isLoading together decide which buttons show and which taps are accepted,
 * and playAgain returns to the preview.
 */
package com.talrinex.jiyouce.fungames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.UmengSharedUtil;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiuGongFragment extends Fragment{

    /**
     * Set from the host activity in onCreate; later code also casts it to Activity for the
     * screenshot.
     */
    Context context;
    GridView gridView;
    JiuGongAdapter adapter;
    /**
     * items is the board dealt after a sex is chosen; items27 is the preview list cycled by the
     * animation and reused by playAgain.
     */
    List<JiuGongVo> items,items27;
    ImageView openList;
    ServerDao serverDao;
    TextView title,result,choose1,choose2,playAgain;
    LinearLayout bg;
    /**
     * Start time of the latest request, used by reply 1 to keep the board's spin on screen for at
     * least 800 ms.
     */
    long time;
    /**
     * isLoading blocks new picks and sex choices while a request is in flight; isPlay turns true
     * once a card has been picked; isBoy picks the theme and which entries reply 1 keeps.
     */
    boolean isLoading,isPlay = false,isBoy;
    /**
     * Keeps AnimateTask's loop running and gates tick 100; clearing it stops the loop within one
     * 1.5 s sleep.
     */
    boolean animate = false;
    /**
     * Index of the card the next preview tick flips; it wraps to 0 once it reaches items27.size().
     */
    int count;
    /**
     * One shared flag, so when several cards flip on the same tick, only the first listener to
     * pass the half-way point refreshes the grid.
     */
    boolean enableRefresh = false;
    Game game;
    /**
     * Card chosen in the current round; loadPickedGame sends its id, and the retry in the failure
     * panel sends it again.
     */
    JiuGongVo picked;

    boolean chooseSex = false;

    UmengSharedUtil umeng;
    View loadingView;
    ViewGroup parentView;
    String name;
    /**
     * Share of each third of the grid width given to a column; the rest becomes spacing.
     */
    float divide = 0.828f;

    /**
     * Screen size divided by a 480 x 800 base, e.g. a 720-pixel-wide screen gives ratio_width 1.5;
     * only ratio_width is used for scaling.
     */
    float ratio_width,ratio_height;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible the preview animation resumes, but only before a sex is
        // chosen; when hidden, clearing animate ends the AnimateTask loop.
        if(isVisibleToUser){
            if(!chooseSex){
                startAnimate();
            }
        }else{
            animate = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        animate = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the preview only if the page is also the visible one, since setUserVisibleHint
        // may have started or stopped it while paused.
        if(!chooseSex && getUserVisibleHint()){
            startAnimate();
        }
        // The pull button's animation is restarted on each resume so it plays again after
        // returning from the list activity it opens.
        if(openList != null){
            openList.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao_rever);
            openList.startAnimation(animation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        serverDao = new ServerDao(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, requests the preview list at once, covers the grid with a spinning
        // loading view until a reply arrives, then applies the boy theme and the choose-sex
        // buttons.
        View v = inflater.inflate(R.layout.fragment_jiugong,container,false);
        gridView = (GridView)v.findViewById(R.id.gridView);
        choose1 = (TextView)v.findViewById(R.id.choose_man);
        choose2 = (TextView)v.findViewById(R.id.choose_women);
        bg = (LinearLayout)v.findViewById(R.id.ly);
        title = (TextView)v.findViewById(R.id.title);
        openList = (ImageView)v.findViewById(R.id.button2);
        result = (TextView)v.findViewById(R.id.result);
        playAgain = (TextView)v.findViewById(R.id.playagain);

        // Both lists are created empty here and filled in place by the handler, so the adapter and
        // the animation keep pointing at the same list objects.
        items = new ArrayList<JiuGongVo>();
        items27 = new ArrayList<JiuGongVo>();
        adapter = new JiuGongAdapter(context);
        gridView.setAdapter(adapter);
        loading27();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Download branch: only after a pick, and only for a face-up "游戏" card whose game
                // has arrived through reply 3.
                if(chooseSex && isPlay){
                    JiuGongVo item = (JiuGongVo) adapter.getItem(position);
                    if(item.getState().equals("游戏")){
                        if(item.isFocus()){
                            if(game != null){
                                // Constants.download maps a game id to its download id, so a
                                // second tap on the same game does not queue it again.
                                if(Constants.download.get(""+game.getGID()) == null){
                                    String url = game.getDownLoadUrl();
                                    Uri srcUri = Uri.parse(url);
                                    DownloadManager.Request request = new DownloadManager.Request(srcUri);//下载地址
                                    request.setDestinationInExternalPublicDir(Constants.SD_PATH,game.getGName()+".apk");//设置存储路径
                                    request.setShowRunningNotification(false);
                                    request.setTitle(game.getGName());
                                    // The description packs the game id, package name and card
                                    // icon into one space-separated string.
                                    request.setDescription(game.getGID()+" "+game.getPackageName()+" "+item.getIcon());
                                    DownloadManager mDownloadManager = new DownloadManager(context.getContentResolver(),context.getPackageName());
                                    mDownloadManager.setAccessAllDownloads(true);
                                    long downloadId = mDownloadManager.enqueue(request);
                                    Constants.download.put(game.getGID()+"", downloadId);
                                    Constants.umengGameCount(context,game.getGID()+"",game.getGName(),game.getPackageName(),"gameStartDownload");
                                }
                            }
                        }
                    }
                }
                // Pick branch: runs only when a sex is chosen, no card has been picked yet and no
                // request is pending, so once isPlay is true every later tap reaches only the
                // download branch above.
                if(!chooseSex || isPlay || isLoading){

                }else{
                    final JiuGongVo item = (JiuGongVo) adapter.getItem(position);
                    enableRefresh = true;
                    final float cX = (float) view.getWidth() / 2.0f;
                    final float cY = (float) view.getHeight() / 2.0f;
                    RotateAnimation rotateAnim = new RotateAnimation(cX,cY,true);
                    rotateAnim.setFillAfter(true);
                    // When the flip finishes, adapter.play gets true for "游戏" and "漂亮" cards and
                    // false for every other state.
                    rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if(item.getState().equals("游戏") || item.getState().equals("漂亮")){
                                adapter.play(true);
                            }else{
                                adapter.play(false);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(rotateAnim);
                    item.setFocus(!item.isFocus());
                    // The focus is toggled before the flip starts, and game is cleared so the
                    // download branch waits for the new reply 3.
                    time = System.currentTimeMillis();
                    isLoading = true;
                    game = null;
                    picked = item;
                    loadPickedGame();
                    isPlay = true;
                    // Wraps each occurrence of the card's name in a yellow font tag, e.g. result
                    // "A is here" with name "A" gives "<br><font color='yellow'>A</font> is here".
                    String str = "<br>"+item.getResult().replace(item.getName(),"<font color='yellow'>"+item.getName()+"</font>");
                    name = item.getName();
                    result.setText(Html.fromHtml(str));
                    // isPlay is now true, so this switches the buttons to share and play-again.
                    changeButton();
                }
            }
        });

        openList.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao_rever);
        openList.startAnimation(animation);
        openList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList.clearAnimation();
                Intent intent = new Intent(getActivity(), PromoteGameListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.translate_from_bottom_to_center, R.anim.translate_null);
            }
        });

        // The loading view is added to the grid's parent so that it covers the grid until the
        // first reply removes it.
        parentView = (ViewGroup) gridView.getParent();
        initLoadingView();
        parentView.addView(loadingView);
        View view = loadingView.findViewById(R.id.loading_view_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        animationDrawable.start();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Integer screen size divided by a float base, so the ratio keeps its fraction, e.g. 540 /
        // 480 = 1.125.
        ratio_width = width / (float)480;
        ratio_height = height / (float)800;

        changeSex(true);
        changeButton();
        openList.setImageDrawable(scale(R.drawable.jiugong_item_pull1));
        playAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAgain();
            }
        });
        return v;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so all
     * replies and ticks run there in order.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            JSONArray da;
            JSONObject json;
            switch (msg.what){
                case 1:
                    try{
                        json = new JSONObject((String) msg.obj);
                        // Reply 1 deals the board from the list asked for by loading(); a parse
                        // failure leaves the previous items and still lays out the grid.
                        da = json.getJSONObject("data").getJSONArray("DataList");
                        int length = da.length();
                        List<JiuGongVo> item = new ArrayList<JiuGongVo>();
                        // at most three game entries, then the entries of the chosen sex
                        for(int i = 0;i<length;i++){
                            JiuGongVo model = new JiuGongVo(da.getJSONObject(i));
                            if(model.getState().equals("游戏")){
                                if(item.size() < 3){
                                    item.add(model);
                                }else{
                                    // The fourth game entry ends the first loop, so later game
                                    // entries are never looked at.
                                    break;
                                }
                            }
                        }

                        for(int i = 0;i<length;i++){
                            JiuGongVo model = new JiuGongVo(da.getJSONObject(i));
                            if(isBoy){
                                if(model.getSex().equals("男") && !model.getState().equals("游戏")){
                                    item.add(model);
                                }
                            }else{
                                if(model.getSex().equals("女") && !model.getState().equals("游戏")){
                                    item.add(model);
                                }
                            }
                        }
                        // Example: 3 game entries plus 20 entries of the chosen sex make 23; the
                        // first 9 (the 3 games and 6 others) are kept and then shuffled.
                        if(item.size() > 9){
                            item = new ArrayList<JiuGongVo>(item.subList(0,9));
                        }
                        Collections.shuffle(item);
                        items.clear();
                        items.addAll(item);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    isLoading = false;
                    // width / 3 is integer division before the float multiply, e.g. width 720
                    // gives 240, a column of 198, horizontal spacing 41 and vertical spacing 20.
                    final int width = gridView.getWidth();
                    gridView.setColumnWidth((int) (width / 3 * divide));
                    gridView.setHorizontalSpacing((int) (width / 3 * (1-divide)));
                    gridView.setVerticalSpacing((int) (width / 3 * (1-divide) * 0.5f));
                    adapter.setItems(items, (int) (width / 3 * divide));
                    // Message 102 stops the grid spin begun by loadingAnimate no sooner than 800
                    // ms after time, e.g. a reply after 300 ms delays it by 500 ms.
                    if(System.currentTimeMillis() - time > 800){
                        handler.sendEmptyMessage(102);
                    }else{
                        handler.sendEmptyMessageDelayed(102,800 - (System.currentTimeMillis() - time));
                    }
                    if(loadingView != null){
                        parentView.removeView(loadingView);
                        loadingView = null;
                    }
                    break;
                case 2:
                    try{
                        json = new JSONObject((String) msg.obj);
                        // Reply 2 keeps every entry, in server order, as the preview list, and
                        // starts the preview if the page is showing and no sex is chosen yet.
                        da = json.getJSONObject("data").getJSONArray("DataList");
                        int length = da.length();
                        List<JiuGongVo> item = new ArrayList<JiuGongVo>();
                        for(int i = 0;i<length;i++){
                            JiuGongVo model = new JiuGongVo(da.getJSONObject(i));
                            item.add(model);
                        }
                        items27.clear();
                        items27.addAll(item);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    isLoading = false;
                    final int width2 = gridView.getWidth();
                    gridView.setColumnWidth((int) (width2 / 3 * divide));
                    gridView.setHorizontalSpacing((int) (width2 / 3 * (1-divide)));
                    gridView.setVerticalSpacing((int) (width2 / 3 * (1-divide) * 0.5f));
                    adapter.setItems(items27, (int) (width2 / 3 * divide));
                    if(!chooseSex && getUserVisibleHint()){
                        startAnimate();
                    }
                    if(loadingView != null){
                        parentView.removeView(loadingView);
                        loadingView = null;
                    }
                    break;
                case 3:
                    try{
                        json = new JSONObject((String) msg.obj);
                        // Reply 3 reads one game from the data object; if parsing fails, game
                        // stays null and the download branch does nothing.
                        json = json.getJSONObject("data");
                        game = new Game(json.getString("GName"),json.getInt("GID"),json.getString("PackageName"),json.getString("DownLoadUrl"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    isLoading = false;
                    if(loadingView != null){
                        parentView.removeView(loadingView);
                        loadingView = null;
                    }
                    break;
                case 404:
                    // Message 404 stops the preview and shows the failure panel, bringing the
                    // loading view back first if a reply has already removed it.
                    animate = false;
                    if(loadingView == null){
                        parentView = (ViewGroup) gridView.getParent();
                        initLoadingView();
                        parentView.addView(loadingView);
                    }
                    final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
                    final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
                    loading.setVisibility(View.GONE);
                    fail.setVisibility(View.VISIBLE);
                    fail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry repeats the request that matches the current stage: the picked
                            // card's game after a pick, the full list after a sex is chosen, the
                            // preview otherwise.
                            if(chooseSex && isPlay && picked != null){
                                isLoading = true;
                                loadPickedGame();
                            }else if(chooseSex){
                                loading();
                            }else{
                                loading27();
                            }
                            loading.setVisibility(View.VISIBLE);
                            fail.setVisibility(View.GONE);
                        }
                    });
                    break;
                case 100:
                    // Tick 100 is ignored until the preview list has arrived.
                    if(items27.size() == 0){
                        return;
                    }
                    if(animate){
                        try{
                            // After the last card, the count wraps to 0 and every face-up card is
                            // turned down without animation.
                            if(count >= items27.size()){
                                count = 0;
                                for(int i=0;i<adapter.getCount();i++){
                                    JiuGongVo item = (JiuGongVo) adapter.getItem(i);
                                    if(item.isFocus()){
                                        item.setFocus(!item.isFocus());
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // Every third tick (count 0, 3, 6, ...) switches the theme between boy
                            // and girl.
                            if(count % 3 == 0){
                                isBoy = !isBoy;
                                changeSex(isBoy);
                            }
                            if(animate){
                                if(count == 0){
                                    gridViewItemAnimate(count);
                                }else{
                                    gridViewItemAnimate(count);

                                    // Flips card count face up, then flips back every other
                                    // face-up card, so one card at a time shows its face; e.g. at
                                    // count 1 card 1 turns up and card 0 turns down.
                                    for(int i=0;i<adapter.getCount();i++){
                                        JiuGongVo item = (JiuGongVo) adapter.getItem(i);
                                        if(!item.isFocus() || i == count){
                                            continue;
                                        }
                                        gridViewItemAnimate(i);
                                    }
                                }
                            }
                            count++;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                case 102:
                    gridView.clearAnimation();
                    break;
            }
        }
    };

    private void loading(){
        new Thread(){
            @Override
            public void run() {
                // Runs on a new thread; it stamps the start time, marks loading and asks for 50
                // entries, with the reply sent to the handler as message 1.
                time = System.currentTimeMillis();
                isLoading = true;
                JSONObject data = new JSONObject();
                try {
                    data.put("ExamSudokuId", 0);
                    data.put("Number", 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                serverDao.getData(1032, "", 0, data, handler, 1);
            }
        }.start();
    }

    private void loading27(){
        new Thread(){
            @Override
            public void run() {
                // Same request as loading() but for 9 entries, answered as message 2 with the
                // preview list.
                time = System.currentTimeMillis();
                isLoading = true;
                JSONObject data = new JSONObject();
                try {
                    data.put("ExamSudokuId", 0);
                    data.put("Number", 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                serverDao.getData(1032, "", 0, data, handler, 2);
            }
        }.start();
    }

    class AnimateTask extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected String doInBackground(String... strings) {
            // Posts a tick every 1.5 s while animate holds; each call of startAnimate launches
            // another task.
            while (animate){
                if(items27 != null && items27.size() != 0){
                    handler.sendEmptyMessage(100);
                }
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /** Asks for the picked card's game; the reply arrives as message 3. */
    private void loadPickedGame(){
        // The picked card's id goes in ExamSudokuId, with Number 0, and the call is made on the
        // calling thread.
        JSONObject data = new JSONObject();
        try {
            data.put("ExamSudokuId", picked.getId());
            data.put("Number", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverDao.getData(1032, "", 0, data, handler, 3);
    }

    private void startAnimate(){
        try{
            // The adapter is pointed back at the preview list, because after a round it still
            // shows the dealt board.
            animate = true;
            if(items27 != null){
                adapter.setItems(items27,(int)(gridView.getWidth() / 3 * divide));
            }
            AnimateTask task = new AnimateTask();
            task.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void changeSex(boolean b){
        // true applies the "_2" backgrounds and the first pull image, false the "_1" backgrounds
        // and the second pull image; the adapter is told the sex too.
        if(b){
            bg.setBackgroundDrawable(scale(R.drawable.jiugong_bg_2));
            title.setBackgroundDrawable(scale(R.drawable.jiugong_item_title_2));
            openList.setImageDrawable(scale(R.drawable.jiugong_item_pull1));
            adapter.setSex(b);
        }else{
            bg.setBackgroundDrawable(scale(R.drawable.jiugong_bg_1));
            title.setBackgroundDrawable(scale(R.drawable.jiugong_item_title_1));
            openList.setImageDrawable(scale(R.drawable.jiugong_item_pull2));
            adapter.setSex(b);
        }
    }

    private void changeButton(){
        // Three states: before a choice it shows both sex buttons; after a pick it shows share and
        // play-again; in between, while the board loads and waits for a pick, both buttons are
        // hidden.
        if(!chooseSex && !isPlay){
            choose1.setVisibility(View.VISIBLE);
            choose2.setVisibility(View.VISIBLE);
            result.setText("");
            playAgain.setVisibility(View.GONE);
            choose1.setBackgroundDrawable(scale(R.drawable.jiugong_bt_boy));
            choose1.setText("男生");
            choose2.setBackgroundDrawable(scale(R.drawable.jiugong_bt_girl));
            choose1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while a request is pending, e.g. while the preview list is
                    // still loading.
                    if(isLoading){
                        return;
                    }
                    animate = false;
                    chooseSex = true;
                    isBoy = true;
                    changeSex(isBoy);
                    // chooseSex is already true and isPlay false here, so this call hides both
                    // buttons.
                    changeButton();
                    loading();
                    // The grid spins while the board loads, and the cards turned up by the preview
                    // are put face down.
                    loadingAnimate();
                    for(int i=0;i<adapter.getCount();i++){
                        JiuGongVo item = (JiuGongVo) adapter.getItem(i);
                        if(item.isFocus()){
                            item.setFocus(!item.isFocus());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            choose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isLoading){
                        return;
                    }
                    animate = false;
                    chooseSex = true;
                    isBoy = false;
                    changeSex(isBoy);
                    changeButton();
                    loading();
                    loadingAnimate();
                    for(int i=0;i<adapter.getCount();i++){
                        JiuGongVo item = (JiuGongVo) adapter.getItem(i);
                        if(item.isFocus()){
                            item.setFocus(!item.isFocus());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }else if(chooseSex && isPlay){
            choose1.setVisibility(View.VISIBLE);
            choose2.setVisibility(View.INVISIBLE);
            playAgain.setVisibility(View.VISIBLE);
            choose1.setText("分享");
            if(isBoy){
                choose1.setBackgroundDrawable(scale(R.drawable.jiugong_item_fenxiang_2));
            }else{
                choose1.setBackgroundDrawable(scale(R.drawable.jiugong_item_fenxiang_1));
            }
            choose1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    umeng = new UmengSharedUtil(context,"http://funshare.example/gameFun.aspx");
                    // The screenshot is scaled by 1 / ratio_width, e.g. about 0.67 on a
                    // 720-pixel-wide screen, which brings it back to the 480-wide base.
                    Bitmap bitmap = ScreenshotUtil.takeScreenShot((Activity) context, 1/ratio_width);
                    umeng.openBitmapShared("哇哈~我的梦中情人是"+name+"！你的会是什么呢？梦中情人大翻牌，想知道你的梦中情人长啥样吗？那就试试吧，玩的就是心跳！翻了牌子与梦中情人来相会，赶紧来测一测！", bitmap, "http://funshare.example/gameFun.aspx");
                }
            });
        }else{
            choose1.setVisibility(View.INVISIBLE);
            choose2.setVisibility(View.INVISIBLE);
        }
    }

    public void playAgain(){
        // Resets to the before-choice state and resumes the preview on items27 from its current
        // count.
        isPlay = false;
        chooseSex = false;
        changeButton();
        startAnimate();
    }

    /**
     * Scales both axes by ratio_width so the image keeps its aspect ratio, e.g. a 100 x 50 image
     * becomes 150 x 75 on a 720-wide screen.
     */
    public Drawable scale(int drawable){
        return new BitmapDrawable(getActivity().getResources(),
                scaleToFit(BitmapFactory.decodeResource(
                        getActivity().getResources(), drawable),ratio_width,ratio_width));
    }

    public Bitmap scaleToFit(Bitmap bm,float w,float h){
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix m = new Matrix();
        m.postScale(w, h);
        // Bitmap.createBitmap applies the matrix to the whole source bitmap, with filtering turned
        // on.
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
        return newbm;
    }

    protected void initLoadingView(){
        // The view is inflated without a parent, so layout params that fill the parent are set
        // here by hand.
        loadingView = LayoutInflater.from(context).inflate(
                R.layout.loading_view, null);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void loadingAnimate(){
        // Spins the whole grid about its centre; message 102 later clears this animation.
        final float cX = (float) gridView.getWidth() / 2.0f;
        final float cY = (float) gridView.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(cX,cY,true);
        gridView.startAnimation(rotateAnim);
    }

    private void gridViewItemAnimate(int position){
        final JiuGongVo item = (JiuGongVo) adapter.getItem(position);
        // getChildAt counts only the cells on screen, so this relies on the adapter position
        // matching a child on screen.
        View view = gridView.getChildAt(position);
        enableRefresh = true;

        final float cX = (float) view.getWidth() / 2.0f;
        final float cY = (float) view.getHeight() / 2.0f;

        RotateAnimation rotateAnim = new RotateAnimation(cX,cY,true);

        RotateAnimation.InterpolatedTimeListener listener = new RotateAnimation.InterpolatedTimeListener() {

            @Override
            public void interpolatedTime(float interpolatedTime) {
                // The refresh happens after the half-way point of the flip, so the newly toggled
                // face is drawn while the card is turned away.
                if(enableRefresh && interpolatedTime > 0.5f){
                    enableRefresh =false;
                    adapter.notifyDataSetChanged();
                }
            }
        };
        rotateAnim.setInterpolatedTimeListener(listener);
        rotateAnim.setFillAfter(true);
        item.setFocus(!item.isFocus());
        view.startAnimation(rotateAnim);
    }

    /**
     * Holds the fields that reply 3 reads, for use by the download branch in the click handler.
     */
    public class Game {
        String GName;
        int GID;
        String PackageName;
        String DownLoadUrl;

        public Game(String GName, int GID, String PackageName, String DownLoadUrl) {
            this.GName = GName;
            this.GID = GID;
            this.PackageName = PackageName;
            this.DownLoadUrl = DownLoadUrl;
        }

        public String getGName() {
            return GName;
        }

        public int getGID() {
            return GID;
        }

        public String getPackageName() {
            return PackageName;
        }

        public String getDownLoadUrl() {
            return DownLoadUrl;
        }
    }
}
