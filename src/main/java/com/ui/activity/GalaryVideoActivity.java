/*
 * Lets the user pick videos from the device's media store, preview them, set a timing value per
 * clip, and hand the chosen paths back to another screen. Paths already chosen arrive in the
 * intent and seed listPath. The grid adapter reports each pick and un-pick through the
 * selectImageListener callbacks, which edit listPath and recompute the enable flags and button
 * colours. Both play buttons start VideoService with the current listPath, and MessageEvent posts
 * count finished playbacks so the button labels can be reset. Done broadcasts listPath locally,
 * finishes the screen, and leaves the outcome in the static m_finishType.
 */
package com.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.adapter.SelectorVideoAdapter;
import com.app.BaseActivity;
import com.app.Constant;
import com.listener.DoubleClickListener;
import com.listener.selectImageListener;
import com.model.MessageEvent;
import com.model.VideoInfo;
import com.solritec.moviecombine.f.R;
import com.service.VideoService;
import com.utils.CommonUtils;
import com.utils.ImageLoader;
import com.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import roland.co.multitrkvideoseq.PecFileUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GalaryVideoActivity extends BaseActivity implements selectImageListener ,View.OnClickListener{
    /**
     * Outcome for other code to read after this screen closes: eventDone sets 1 and onBackPressed
     * sets -1. Because it is static, it keeps its last value across instances until one of them
     * writes it again.
     */
    public static int m_finishType;
    @BindView(R.id.rv_selector_video)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_done)
    TextView btnDone;
    @BindView(R.id.btn_play)
    TextView btnPlay;
    @BindView(R.id.btn_timing)
    TextView btnTiming;
    @BindView(R.id.content_btn_play)
    RelativeLayout contentPlay;
    /**
     * Latches once Done has gone through, so a second tap before the activity is gone cannot
     * broadcast the selection twice.
     */
    private boolean m_fDoneEnd = false;
    /**
     * maxSelect is the cap read from the intent, with -1 meaning no cap. totalSelect is the number
     * of chosen clips, which onMessageEvent compares its counter against.
     */
    int maxSelect,totalSelect;
    BottomSheetDialog timingDialog;
    LinearLayout boardTiming;
    TextView btnPlayTiming;

    SelectorVideoAdapter mAdapter;
    List<VideoInfo> mVideoInfoList = new ArrayList<>();
    /**
     * Counts MessageEvent posts since the last reset; see onMessageEvent.
     */
    int countPlayer = 0;
    /**
     * Paths of the chosen clips in pick order. It is handed to the adapter, sent to VideoService,
     * broadcast by Done, and used to build the timing rows.
     */
    ArrayList<String> listPath = new ArrayList<>();
    /**
     * Mode from the intent, compared against Constant.SELECT_ALBUM_VIDEO, SELECT_VIDEO_COMBINE and
     * VIEW_ALBUM_VIDEO; it is -1 when the extra is absent.
     */
    int flag;
    boolean enableTiming, enablePlay,enableDone;
    /**
     * True while the preview started from btnPlay is running; timming plays the same role for the
     * dialog's play button.
     */
    boolean playing ;
    private GuideView mGuideView;
    private GuideView.Builder builder;

    boolean timming;
    int statusPlay; // 0 : playing from btnPlay , 1 : playing from btnPlayTiming

    @OnClick(R.id.btn_timing)
    void timing(){
        if(enableTiming){
            // The rows are rebuilt on every open so they match the current listPath.
            initContentTiming();
            timingDialog.show();
        }
    }

    @OnClick(R.id.btn_done)
    void eventDone() {
        // In album mode Done is always accepted; in any other mode it needs enableDone, which only
        // the combine-mode checks set.
        if (!m_fDoneEnd && (flag == Constant.SELECT_ALBUM_VIDEO || enableDone)) {
            if (flag == Constant.SELECT_ALBUM_VIDEO) {
                // The two modes differ only in the broadcast action, which lets the receiver tell
                // them apart. The preview service is stopped before the screen closes.
                Intent intent = new Intent("receive_video");
                intent.putExtra("video", listPath);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                stopVideo(0);
                finish();
            } else if(enableDone){
                Intent intent = new Intent("receive_video_combine");
                intent.putExtra("video", listPath);
                Log.d("pec","DOING eventDone----"+ listPath);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                stopVideo(0);
                finish();
            }
            m_finishType = 1;
            m_fDoneEnd = true;
        }
    }

    @OnClick(R.id.content_btn_play)
    void eventPlay() {
        if(enablePlay){
            // Toggles the preview: a running one is stopped, otherwise a new one starts with the
            // current listPath.
            if(playing) {
                stopVideo(0);
            }
            else{
                startVideo(0);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the btnPlay preview and marks the outcome as cancelled.
        stopVideo(0);
        m_finishType = -1;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Reads the extras written by start(). This method already uses btnDone and the other
        // bound views, so the views must be bound before it runs.
        flag = getIntent().getIntExtra("flag", -1);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("path");
        maxSelect = getIntent().getIntExtra("max_select", -1);
        // With no cap, the passed list is adopted as is. With a cap, only the first maxSelect
        // entries are copied: for example, five paths with maxSelect 3 keep the first three and
        // set totalSelect to 3. An empty list leaves totalSelect at 0.
        if(maxSelect == -1){
            listPath  = paths;
            totalSelect = listPath.size();
        }
        else{
            if(paths.size()>0){
                for(int i = 0 ; i < paths.size(); i++){
                    if(i < maxSelect){
                        listPath.add(paths.get(i));
                    }
                }
                totalSelect = listPath.size();
            }
        }

        // When maxSelect is -1, the size check is always true, so Done starts enabled.
        if(flag == Constant.SELECT_VIDEO_COMBINE){
            if (listPath.size() >= maxSelect) {
                btnDone.setTextColor(ContextCompat.getColor(mContext,R.color.color_blue));
                enableDone = true;
                enableTiming = true;
            } else {
                enableTiming = false;
                enableDone = false;
                btnDone.setTextColor(ContextCompat.getColor(mContext,R.color.color_grey));
            }
        }
        // This block runs after the combine check and overrides its enableTiming. Any non-empty
        // selection enables timing and play, even while Done stays disabled.
        if(listPath.size()>0){
            btnPlay.setTextColor(ContextCompat.getColor(mContext,R.color.color_blue));
            btnTiming.setTextColor(ContextCompat.getColor(mContext,R.color.color_blue));
            enableTiming = true;
            enablePlay = true;
        }
        else{
            btnPlay.setTextColor(ContextCompat.getColor(mContext,R.color.color_grey));
            btnTiming.setTextColor(ContextCompat.getColor(mContext,R.color.color_grey));
            enablePlay = false;
            enableTiming = false;
        }

        // View-only mode hides every action, leaving just the grid.
        if(flag == Constant.VIEW_ALBUM_VIDEO){
            btnDone.setVisibility(View.GONE);
            contentPlay.setVisibility(View.GONE);
            btnTiming.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_galary_video;
    }

    @Override
    protected void initView() {
        super.initView();

        // The timing sheet is built once here and reused; initContentTiming refills its board each
        // time it opens.
        timingDialog = new BottomSheetDialog(mContext);
        timingDialog.setContentView(R.layout.layout_timing);
        boardTiming = timingDialog.findViewById(R.id.board_timing);
        btnPlayTiming = timingDialog.findViewById(R.id.btn_play_timing);
        btnPlayTiming.setOnClickListener(this);
        // Cancelling the sheet stops the preview it started and resets that button's label.
        timingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e("cancel", "true");
                stopVideo(1);
                timming = false;
            }
        });

        // Four columns in portrait; onConfigurationChanged switches to six in landscape.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new SelectorVideoAdapter(this,listPath,maxSelect);
        mAdapter.setFlag(flag);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // A zero change duration makes items redraw at once instead of cross-fading when a
        // selection changes.
        animator.setChangeDuration(0);

        getVideoInfoList();

        // The coach marks appear only when mark_galerry_screen is set, and only the first time.
        // The seen flag is written even when the marks were skipped because they had already been
        // seen.
        if(SharedPreUtil.getBoolean("mark_galerry_screen")){
            if (!SharedPreUtil.getBoolean("seen_coach_mark_gallery")) {
                showCaseView();
            }
            SharedPreUtil.putBoolean("seen_coach_mark_gallery", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    private void getVideoInfoList() {
        Uri uri ;
        // From API 30 the primary external volume is queried by name; older versions use the fixed
        // external URI.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        else{
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // Lists the newest videos first. The query itself runs on the calling thread; only the
        // walk over the cursor moves to the io scheduler.
        Cursor cursor = getContentResolver().query(uri, null, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // With no cursor, nothing is added to the grid.
        if (cursor == null) {

            return;
        }
        Observable.just(cursor).map(new Func1<Cursor, List<VideoInfo>>() {
            @Override
            public List<VideoInfo> call(Cursor cursor) {
                return cursorToList(cursor);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<List<VideoInfo>>() {
                    @Override
                    public void call(List<VideoInfo> videoInfos) {
                        // Entries whose file is no longer on disk are dropped before they reach
                        // the adapter. This filter runs on the main thread.
                        List<VideoInfo> list= new ArrayList<>();
                        for(int i = 0; i<videoInfos.size();i++){
                            if(PecFileUtil.IsFileExists(videoInfos.get(i).getPath())){
                                list.add(videoInfos.get(i));
                            }
                        }
                        mAdapter.addData(list);

                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only printed, and the grid gets no media-store entries.
                        throwable.printStackTrace();
                    }
                });
    }
    /**
     * Turns each cursor row into a VideoInfo and closes the cursor. It reuses mVideoInfoList,
     * clearing it first, so the returned list is that same field.
     */
    private List<VideoInfo> cursorToList(Cursor cursor) {
        mVideoInfoList.clear();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the provider lacks a column, which sends the stream
            // to its error handler.
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            VideoInfo videoInfo = new VideoInfo(id, title, album, artist, name, type, path, size, duration);
            mVideoInfoList.add(videoInfo);
        }
        cursor.close();
        return mVideoInfoList;
    }

    /**
     * Launch helper; its extra keys must match the ones read in getIntentData.
     */
    public static void start(Context context, int flag,ArrayList<String> path,int maxSelect) {
        Intent intent = new Intent(context, GalaryVideoActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("max_select",maxSelect);
        intent.putExtra("path",path);
        context.startActivity(intent);
    }

    /**
     * Called by the adapter with the new selection count. In combine mode Done needs exactly
     * maxSelect clips: with maxSelect 3, a count of 2 greys it out and a count of 3 enables it.
     * Every change stops the btnPlay preview so it never keeps playing an outdated list.
     */
    @Override
    public void onImageSelect(int total) {
        if(total>0){
            enableTiming = true;
            if(flag==Constant.SELECT_VIDEO_COMBINE) {
                if (total== maxSelect) {
                    btnDone.setTextColor(ContextCompat.getColor(mContext, R.color.color_blue));
                    enableDone = true;
                } else {
                    btnDone.setTextColor(ContextCompat.getColor(mContext, R.color.color_grey));
                    enableDone = false;
                }
            }
            btnPlay.setTextColor(ContextCompat.getColor(mContext,R.color.color_blue));
            btnTiming.setTextColor(ContextCompat.getColor(mContext,R.color.color_blue));
            enablePlay = true;
        }
        else{
            enableTiming = false;
            btnPlay.setTextColor(ContextCompat.getColor(mContext,R.color.color_grey));
            btnTiming.setTextColor(ContextCompat.getColor(mContext,R.color.color_grey));
            enablePlay = false;
            if(flag==Constant.SELECT_VIDEO_COMBINE) {
                btnDone.setTextColor(ContextCompat.getColor(mContext, R.color.color_grey));
                enableDone = false;
            }
        }
        // Saved for onMessageEvent, which waits for this many playback events.
        this.totalSelect = total;

        stopVideo(0);
    }

    @Override
    public void onSelect(String path) {
        // Appends in pick order, which is the order the service and Done receive.
        listPath.add(path);
    }

    @Override
    public void onUnSelect(String path) {
        // Removes only the first equal path.
        listPath.remove(path);
    }
    /**
     * Shows three coach marks in turn: the video grid, then the play button, then the timing
     * button. Each dismissal retargets the shared builder and shows a new guide; dismissing the
     * last one ends the chain.
     */
    public void showCaseView(){
        View viewVideo = findViewById(R.id.view_video);
        View viewPlay = findViewById(R.id.btn_play);
        View viewTiming = findViewById(R.id.btn_timing);
        builder = new GuideView.Builder(this)
                .setContentText(getString(R.string.COACH_MARK_SELECT_VIDEO))
                .setGravity(Gravity.center)
                .setDismissType(DismissType.outside)
                .setTargetView(viewVideo)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        switch (view.getId()) {
                            case R.id.view_video:
                                builder.setContentText(getString(R.string.COACH_MARK_ADJUST_AUDIO))
                                        .build();
                                builder.setGravity(Gravity.center)
                                        .build();
                                builder.setDismissType(DismissType.outside)
                                        .build();
                                builder.setTargetView(viewPlay)
                                        .build();
                                break;
                            case R.id.btn_play:
                                builder.setContentText(getString(R.string.COACH_MARK_TIMING))
                                        .build();
                                builder.setGravity(Gravity.center)
                                        .build();
                                builder.setDismissType(DismissType.outside)
                                        .build();
                                builder.setTargetView(viewTiming)
                                        .build();
                                break;
                            case R.id.btn_timing:
                                // last coach mark: nothing more to show
                                return;
                        }
                        mGuideView = builder.build();
                        mGuideView.show();
                    }

                });
        mGuideView = builder.build();
        mGuideView.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // When the count reaches totalSelect, it resets and restores the label of whichever button
        // started the preview, as recorded in statusPlay. For example, with three clips selected,
        // the third event triggers the reset.
        countPlayer++;
        if(countPlayer==totalSelect){
            countPlayer =0;
            if(statusPlay==0){
                btnPlay.setText(getResources().getString(R.string.PLAY_PREVIEW_VIDEO));
                playing = false;
            }
            else{
                btnPlayTiming.setText(getResources().getString(R.string.PLAY_PREVIEW_VIDEO));
                timming = false;
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replacing the layout manager re-lays the same adapter with the new column count.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            mRecyclerView.setLayoutManager(layoutManager);
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            mRecyclerView.setLayoutManager(layoutManager);
        }
    }
    /**
     * Status 0 drives btnPlay and any other value drives btnPlayTiming. statusPlay records which
     * one, so onMessageEvent resets the right label. The service receives the whole listPath under
     * the key path.
     */
    private void startVideo(int status){
        Intent serviceIntent = new Intent(mContext,VideoService.class);
        serviceIntent.putExtra("path",listPath);
        startService(serviceIntent);
        if(status==0){
            btnPlay.setText(getResources().getString(R.string.STOP_PREVIEW_VIDEO));
            playing = true;
            statusPlay = 0;
        }
        else{
            btnPlayTiming.setText(getResources().getString(R.string.STOP_PREVIEW_VIDEO));
            timming = true;
            statusPlay = 1;
        }
    }
    /**
     * The service is stopped whichever status is given; only that status's label and flag are
     * reset.
     */
    private void stopVideo(int status){
        Intent serviceIntent = new Intent(mContext,VideoService.class);
        stopService(serviceIntent);
        if(status==0){
            btnPlay.setText(getResources().getString(R.string.PLAY_PREVIEW_VIDEO));
            playing = false;
        }
        else{
            btnPlayTiming.setText(getResources().getString(R.string.PLAY_PREVIEW_VIDEO));
            timming = false;
        }
    }
    /**
     * Builds one row per chosen clip, each with a thumbnail, a seek bar set to the stored timing,
     * and the displayed value.
     */
    private void initContentTiming() {
        boardTiming.removeAllViews();
        for (int i = 0; i < listPath.size(); i++) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.component_volume, null);
            TextView tvPer = view.findViewById(R.id.tV_percent);
            ImageView thumb = view.findViewById(R.id.cp_volume_thumb);
            ImageLoader.loadImgLocal(listPath.get(i), thumb);
            final SeekBar seekBar = view.findViewById(R.id.seekBar);
            // The row index is stored in the content description so the listeners can map back to
            // the right entry in listPath.
            seekBar.setContentDescription(String.valueOf(i));
            seekBar.setProgress(CommonUtils.getTiming(listPath.get(i)));
            tvPer.setText(""+CommonUtils.getValueTiming(seekBar.getProgress()));
            view.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    // A double tap resets the bar to the midpoint 50 and saves it right away.
                    seekBar.setProgress(50);
                    int position = Integer.parseInt(seekBar.getContentDescription().toString());
                    CommonUtils.putTiming(listPath.get(position), seekBar.getProgress());
                }

                @Override
                public void onSingleClick(View v) {

                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dragging only updates the label; the value is saved when the touch ends.
                    tvPer.setText(""+CommonUtils.getValueTiming(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.e("progress_timing",""+seekBar.getProgress());
                    int position = Integer.parseInt(seekBar.getContentDescription().toString());
                    CommonUtils.putTiming(listPath.get(position), seekBar.getProgress());
                }
            });
            boardTiming.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
       // Only btnPlayTiming is registered with this listener, so a click here toggles the timing
       // preview.
       if(timming) {
           stopVideo(1);
       }
       else{
           startVideo(1);
       }
    }
}
