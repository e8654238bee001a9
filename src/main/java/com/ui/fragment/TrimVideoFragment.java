/*
 * Builds the trimming screen: one row per clip, each with a thumbnail timeline, a two-thumb range
 * bar, start and end time labels and a video preview. Rows are built in initViewContent, either
 * directly from initView or once the proxy progress dialog closes. Their views go into parallel
 * lists indexed by clip position, and the range bar's content description carries that position
 * back into the listener. Dragging a thumb writes the cut for the current template into that
 * clip's VideoController and seeks its preview. On release, two persisted switches can copy the
 * start time to every clip and force all cuts to one length, and then the shared player is
 * reloaded.
 */
package com.ui.fragment;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.crop.TextureVideoView;
import com.listener.VideoChangeListener;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.VideoController;
import com.solritec.moviecombine.f.R;
import com.utils.SharedPreUtil;
import com.widget.TimeLineView;

import java.util.ArrayList;

import larpon.android.view.RangeSeekBar;

import roland.co.multitrkvideoseq.PecGenUtil;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class TrimVideoFragment extends BasePreview {
    /**
     * These lists run in parallel: entry i of each belongs to the clip at listVideo index i, which
     * is the position that the seek listener parses from the bar's content description.
     */
    ArrayList<View> layout_trimming_list = new ArrayList<>();
    ArrayList<TextView> timeStartS = new ArrayList<>();
    ArrayList<TextView> timeEnds = new ArrayList<>();
    ArrayList<TextureVideoView> previews = new ArrayList<>();
    ArrayList<RangeSeekBar> rangeSeekBars = new ArrayList<>();
    ArrayList<TimeLineView> timeLineViews = new ArrayList<>();
    VideoChangeListener videoChangeListener;
    /**
     * Length in milliseconds of the shortest source clip, and its index in listVideo; both are
     * filled by initMinLength and used when the length switch forces every cut to one duration.
     */
    long minDuration;
    int indexMinLength = 0;
    LinearLayout boardTrimVideo;
    SwitchCompat switchIn;
    SwitchCompat switchLength;
    TextView title;
    private GuideView.Builder builder;
    private GuideView mGuideView;

    @Override
    protected void handEventDone() {
        // After the base handling, the template thumbnail is redrawn, so trims made here show up
        // in the activity.
        super.handEventDone();
        ((CombineActivity) mContext).updateTemplateThumbnail();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // The rows need the proxy files, so they are built here only when no proxy progress screen
        // is pending.
        super.initView(inflater);
        //init view
        //プロキシ作成中のプログレス画面を閉じるDialogが呼ばれるまで、initViewContent();を呼ばない
        if(!m_fShowProgressWhileMakeProxy) {
            initViewContent();
        }
    }

    @Override
    void OnCloseProxyProgressDialog() {
        //プロキシ作成中のプログレス画面を閉じるDialogが呼ばれたら、initViewContent();を呼ぶ
        initViewContent();
    }

    void initViewContent(){
        // The board is emptied first so that a rebuild does not stack a second set of rows on top
        // of the first.
        boardTrimVideo.removeAllViews();
        // Both switches start from the values stored under the same keys that the seek listener
        // reads.
        switchIn.setChecked(SharedPreUtil.getBoolean("switch_in"));
        switchLength.setChecked(SharedPreUtil.getBoolean("switch_length"));
        ((CombineActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        title.setText(R.string.COMPOSITION_TRIMMING_BUTTON);
        // Builds one row per clip, for movieNum clips, from the component_trimming layout.
        for (int i = 0; i < movieNum; i++) {
            View view = getLayoutInflater().inflate(R.layout.component_trimming, null);

            TimeLineView timeLineView = view.findViewById(R.id.timeLineView);
            timeLineView.setVideo(listVideo.get(i).getUri(), listVideo.get(i).getDuration(), this);
            timeLineViews.add(timeLineView);

            RangeSeekBar rangeSeekBar = view.findViewById(R.id.rangeSeekBar);
            // The clip index is stored as text here, and every listener callback turns it back
            // into a position with Integer.parseInt, so it must stay a plain integer string.
            rangeSeekBar.setContentDescription(String.valueOf(i));
            rangeSeekBar.setListener(seekBarListener);
            // Moves the start thumb down by one and then back up by one, so it passes through two
            // setThumbValue calls while its net change is zero.
            rangeSeekBar.setThumbValue(0, rangeSeekBar.getThumbValue(0) - 1);
            rangeSeekBar.setThumbValue(0, rangeSeekBar.getThumbValue(0) + 1);
            rangeSeekBars.add(rangeSeekBar);

            //start time
            TextView startTime = view.findViewById(R.id.tV_start);
            // The first argument to getTime chooses the thumb (0 for start, 1 for end), and the
            // value is the stored cut for the current template.
            String start = listVideo.get(i).getTime(0, listVideo.get(i).getCutStart(template_index), template_index);
            timeStartS.add(startTime);
            startTime.setText(start);

            //end time
            TextView endTime = view.findViewById(R.id.tV_end);
            String end = listVideo.get(i).getTime(1, listVideo.get(i).getCutEnd(template_index), template_index);
            endTime.setText(end);
            timeEnds.add(endTime);

            //preview
            TextureVideoView previewVideo = view.findViewById(R.id.vv_preview);
            previews.add(previewVideo);

            layout_trimming_list.add(view);
            boardTrimVideo.addView(view);
        }
        // Previews are wired, and the shortest clip is found, only after every row exists, because
        // both steps index the lists built in the loop.
        initThumnail();
        initialiseSeekBarSound();
        initMinLength();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // Each switch only writes its state to preferences; the seek callbacks read the preference
        // again on every event instead of reading the switch itself.
        switchIn.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreUtil.putBoolean("switch_in", isChecked);

            }
        });
        switchLength.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreUtil.putBoolean("switch_length", isChecked);

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Data sources are set again on each resume so that every preview reloads and seeks back
        // to its stored cut.
        initThumnail();
    }

    private void initThumnail() {
        for (int i = 0; i < previews.size(); i++) {
            previews.get(i).setDataSource(mContext, listVideo.get(i).getUri());
            // A copy of the loop index is taken because the anonymous listener below can only
            // capture an effectively final local.
            int finalI = i;

            previews.get(i).setListener(new TextureVideoView.MediaPlayerListener() {
                @Override
                public void onVideoPrepared() {

                    // Once the clip is prepared, its preview is limited to the stored cut range
                    // and then placed on the cut start, so the shown frame matches the start
                    // thumb.
                    previews.get(finalI).seekRange(
                            listVideo.get(finalI).getCutStartMilliSec(template_index),
                            listVideo.get(finalI).getCutEndMilliSec(template_index)
                    );
                    previews.get(finalI).seekTo(listVideo.get(finalI).getCutStartMilliSec(template_index));

                }

                @Override
                public void onVideoEnd() {

                }
            });


            // Landscape clips (wider than tall) fill the height and wrap the width; portrait or
            // square clips fill the width and wrap the height.
            if (listVideo.get(i).getWidth() > listVideo.get(i).getHeight()) {
                previews.get(i).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                previews.get(i).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }


    public void updatePreview() {
        Log.d("pec", "updatePreview()");

        //プレイヤーがあれば、一度ポーズ
        if (m_mtPlayer != null) {
            m_mtPlayer.PausePlayer();
            //少し待つ
            PecGenUtil.Sleep(100);
        }

        SetVideoSource(m_mtPlayer);
    }


    /**
     * Listener shared by every row's range bar; thumb index 0 is the start and 1 is the end.
     */
    RangeSeekBar.RangeSeekBarListener seekBarListener = new RangeSeekBar.RangeSeekBarListener() {
        // Last value applied by onSeek; onSeekStop snaps the released thumb to it, so any clamping
        // done during the drag survives the release.
        float finalValue;

        @Override
        public void onCreate(RangeSeekBar rangeSeekBar, int index, float value) {

            // Restores the thumbs of a newly created bar from the cuts stored for the current
            // template.
            int positon = Integer.parseInt(rangeSeekBar.getContentDescription().toString());
            rangeSeekBar.setThumbValue(0, listVideo.get(positon).getCutStart(template_index));
            rangeSeekBar.setThumbValue(1, listVideo.get(positon).getCutEnd(template_index));

        }

        @Override
        public void onSeek(RangeSeekBar rangeSeekBar, int index, float value) {
            int positon = Integer.parseInt(rangeSeekBar.getContentDescription().toString());
            VideoController videoController = listVideo.get(positon);

            // Start thumb. When the in-switch is on, the 1000 ms gap is measured against the
            // shortest clip's cut end; otherwise it is measured against this clip's own cut end.
            if (index == 0) {
                if (SharedPreUtil.getBoolean("switch_in")) {
                    // Clamp applies only while the thumb moves right (value not below the stored
                    // start). Example: shortest end at 4000 ms, current start at 3200 ms; 3200 +
                    // 1000 >= 4000, so the start is pinned to the value for 3000 ms.
                    if (videoController.getCutStartMilliSec(template_index) + 1000 >= listVideo.get(indexMinLength).getCutEndMilliSec(template_index) && value >= videoController.getCutStart(template_index)) {
                        finalValue = videoController.getValueFromMilliSec(listVideo.get(indexMinLength).getCutEndMilliSec(template_index) - 1000);
                        rangeSeekBar.setThumbValue(0, finalValue);
                        videoController.setCutStart(finalValue, template_index);
                        timeStartS.get(positon).setText(videoController.getTime(index, finalValue, template_index));
                    } else {
                        // In zoom mode the thumb value is mapped through getTimeZoom to
                        // milliseconds, and the stored cut is that time converted back into this
                        // clip's value scale, not the raw thumb value.
                        if (videoController.isInZoom()) {
                            timeStartS.get(positon).setText(videoController.getTimeZoomAtValue(value));
                            // The SEEK_CLOSEST mode exists only from Android O (API 26), so older
                            // devices use the one-argument seekTo; the same split appears at every
                            // seek below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                previews.get(positon).getMediaPlayer().seekTo((int) videoController.getTimeZoom(value),MediaPlayer.SEEK_CLOSEST);
                            } else {
                                previews.get(positon).getMediaPlayer().seekTo((int) videoController.getTimeZoom(value));
                            }
                            finalValue = videoController.getValueFromMilliSec((int) videoController.getTimeZoom(value));
                            videoController.setCutStart(finalValue, template_index);
                        } else {
                            timeStartS.get(positon).setText(videoController.getTime(index, value, template_index));
                            // The cut is stored before seeking because the seek target is read
                            // back from the controller in milliseconds.
                            videoController.setCutStart(value, template_index);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                previews.get(positon).getMediaPlayer().seekTo(videoController.getCutStartMilliSec(template_index),MediaPlayer.SEEK_CLOSEST);
                            } else {
                                previews.get(positon).getMediaPlayer().seekTo(videoController.getCutStartMilliSec(template_index));
                            }

                            finalValue = value;
                        }
                    }

                } else {
                    // Same clamp as above, but against this clip's own cut end, so the start stays
                    // at least 1000 ms before it.
                    if (videoController.getCutStartMilliSec(template_index) + 1000 >= videoController.getCutEndMilliSec(template_index) && value >= videoController.getCutStart(template_index)) {
                        finalValue = videoController.getValueFromMilliSec(videoController.getCutEndMilliSec(template_index) - 1000);
                        rangeSeekBar.setThumbValue(0, finalValue);
                        videoController.setCutStart(finalValue, template_index);
                        timeStartS.get(positon).setText(videoController.getTime(index, finalValue, template_index));
                    } else {
                        if (videoController.isInZoom()) {
                            timeStartS.get(positon).setText(videoController.getTimeZoomAtValue(value));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                previews.get(positon).getMediaPlayer().seekTo((int) videoController.getTimeZoom(value),MediaPlayer.SEEK_CLOSEST);
                            } else {
                                previews.get(positon).getMediaPlayer().seekTo((int) videoController.getTimeZoom(value));
                            }
                            finalValue = videoController.getValueFromMilliSec((int) videoController.getTimeZoom(value));
                            videoController.setCutStart(finalValue, template_index);
                        } else {
                            timeStartS.get(positon).setText(videoController.getTime(index, value, template_index));
                            videoController.setCutStart(value, template_index);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                previews.get(positon).getMediaPlayer().seekTo(videoController.getCutStartMilliSec(template_index),MediaPlayer.SEEK_CLOSEST);
                            } else {
                                previews.get(positon).getMediaPlayer().seekTo(videoController.getCutStartMilliSec(template_index));
                            }
                            finalValue = value;
                        }
                    }

                }


            } else {
                // End thumb, moving left (value not above the stored end): when it comes within
                // 1000 ms of the start, it is pinned at start + 1000 ms. Example: start at 2000 ms
                // and end dragged to 2600 ms gives an end of 3000 ms.
                if (videoController.getCutStartMilliSec(template_index) + 1000 >= videoController.getCutEndMilliSec(template_index) && value <= videoController.getCutEnd(template_index)) {
                    finalValue = videoController.getValueFromMilliSec(videoController.getCutStartMilliSec(template_index) + 1000);
                    rangeSeekBar.setThumbValue(1, finalValue);
                    videoController.setCutEnd(finalValue, template_index);
                    timeEnds.get(positon).setText(videoController.getTime(index, finalValue, template_index));
                } else {
                    if (videoController.isInZoom()) {
                        // While zooming, the preview follows the end thumb so the user sees the
                        // frame being cut at; after release, onSeekStop moves it back to the cut
                        // start.
                        timeEnds.get(positon).setText(videoController.getTimeZoomAtValue(value));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            previews.get(positon).getMediaPlayer().seekTo((int) videoController.getTimeZoom(value),MediaPlayer.SEEK_CLOSEST);
                        } else {
                            previews.get(positon).getMediaPlayer().seekTo((int) videoController.getTimeZoom(value));
                        }
                        finalValue = videoController.getValueFromMilliSec((int) videoController.getTimeZoom(value));
                        videoController.setCutEnd(finalValue, template_index);
                    } else {
                        timeEnds.get(positon).setText(videoController.getTime(index, value, template_index));
                        videoController.setCutEnd(value, template_index);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            previews.get(positon).getMediaPlayer().seekTo(videoController.getCutEndMilliSec(template_index),MediaPlayer.SEEK_CLOSEST);
                        } else {
                            previews.get(positon).getMediaPlayer().seekTo(videoController.getCutEndMilliSec(template_index));
                        }
                        finalValue = value;
                    }

                }
            }
        }
        @Override
        public void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value) {

        }
        @Override
        public void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value) {

            Log.e("seek","stop");
            int position = Integer.parseInt(rangeSeekBar.getContentDescription().toString());
            VideoController videoController = listVideo.get(position);
            // Zoom ends on release, so the timeline is hidden and the controller leaves zoom
            // before the cut duration is read.
            timeLineViews.get(position).hide();
            videoController.setInZoom(false, value);


            // The duration is taken after the drag, and it decides below whether every clip copies
            // it or is clamped to the shortest clip's length.
            long cutDuration = videoController.getCutMilliSecDuration(template_index);

            Log.d("pec", "onSeek:---- index = " + index + " finalValue = " + finalValue + " value = " + value);

            if (index == 0) {
                Log.e("final_value_stop",""+finalValue);
                // The thumb is reset to the value onSeek last applied, which may be a clamped
                // value rather than the release position.
                rangeSeekBar.setThumbValue(0, finalValue);
                if (SharedPreUtil.getBoolean("switch_in")) {
                    for (int i = 0; i < listVideo.size(); i++) {
                        if (position != i) {
                            // The start is copied as a time, not as a thumb value: the dragged
                            // clip's start in milliseconds is converted into each other clip's own
                            // value scale.
                            float newValue = listVideo.get(i).getValueFromMilliSec(videoController.getCutStartMilliSec(template_index));

                            listVideo.get(i).setCutStart(newValue, template_index);
                            rangeSeekBars.get(i).setThumbValue(0, newValue);
                            timeStartS.get(i).setText(listVideo.get(i).getTime(index, newValue, template_index));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                previews.get(i).getMediaPlayer().seekTo(listVideo.get(i).getCutStartMilliSec(template_index),MediaPlayer.SEEK_CLOSEST);
                            } else {
                                previews.get(i).getMediaPlayer().seekTo(listVideo.get(i).getCutStartMilliSec(template_index));
                            }
                        }
                    }
                }
                if (SharedPreUtil.getBoolean("switch_length")) {
                    for (int i = 0; i < listVideo.size(); i++) {
                        // If the chosen cut is no longer than the shortest clip, every clip, the
                        // dragged one included, gets end = its start + cutDuration. Otherwise the
                        // shortest clip is reset to its whole range, and each other clip gets end
                        // = start + minDuration. Example: minDuration 4000 and cut 6000 give ends
                        // at start + 4000.
                        if (cutDuration <= minDuration) {
                            updateVideo(cutDuration, i);
                        } else {
                            if (i == indexMinLength) {
                                updateVideoMin(i);
                            } else {
                                float newValue = listVideo.get(i).getValueFromMilliSec((int) (listVideo.get(i).getCutStartMilliSec(template_index) + minDuration));
                                timeEnds.get(i).setText(listVideo.get(i).getTime(1, newValue, template_index));
                                listVideo.get(i).setCutEnd(newValue, template_index);
                                rangeSeekBars.get(i).setThumbValue(1, newValue);

                            }
                        }
                    }
                }

            } else {
                // After releasing the end thumb, the preview goes back to the cut start rather
                // than staying on the end frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    previews.get(position).getMediaPlayer().seekTo(videoController.getCutStartMilliSec(template_index),MediaPlayer.SEEK_CLOSEST);
                } else {
                    previews.get(position).getMediaPlayer().seekTo(videoController.getCutStartMilliSec(template_index));
                }
                if (SharedPreUtil.getBoolean("switch_length")) {
                    for (int i = 0; i < listVideo.size(); i++) {
                        // Mirror of the start case: if the cut is too long, each clip other than
                        // the shortest keeps its end and gets start = end − minDuration.
                        if (cutDuration <= minDuration) {
                            updateVideo(cutDuration, i);
                        } else {
                            if (i == indexMinLength) {
                                updateVideoMin(i);
                            } else {
                                float newValue = listVideo.get(i).getValueFromMilliSec((int) (listVideo.get(i).getCutEndMilliSec(template_index) - minDuration));
                                timeStartS.get(i).setText(listVideo.get(i).getTime(0, newValue, template_index));
                                listVideo.get(i).setCutStart(newValue, template_index);
                                rangeSeekBars.get(i).setThumbValue(0, newValue);
                            }
                        }
                    }
                } else {
                    // The end thumb is snapped to finalValue only when the length switch is off;
                    // otherwise the loop above has already set each clip's thumbs.
                    rangeSeekBar.setThumbValue(1, finalValue);
                }
            }

            // Preview and end labels are refreshed only after all cuts have been rewritten, so the
            // player reloads once per release.
            updatePreview();
            initTimeEnd();

            if (isPlay) {
                // fromTouch is set before setProgress(0), so it is already true when the playback
                // bar's progress changes; playback time restarts from zero.
                fromTouch = true;
                seekBar.setProgress(0);
                countTime = 0;
            }

        }

        @Override
        public void onLongFocus(RangeSeekBar rangeSeekBar, int index, float value) {
            int position = Integer.parseInt(rangeSeekBar.getContentDescription().toString());
            Log.e("focus",""+listVideo.get(position).getDurationAtValue(value));
            // A long press puts the clip into zoom around the pressed value, and the timeline
            // zooms to the start time that the controller reports for that zoom.
            listVideo.get(position).setInZoom(true, value);
            timeLineViews.get(position).zoom(listVideo.get(position).getTimeStartZoom());

        }


    };

    public void setVideoChangeListener(VideoChangeListener videoChangeListener) {
        this.videoChangeListener = videoChangeListener;
    }


    private void updateVideo(long cutDuration, int i) {
        // Sets clip i's end to its own start plus cutDuration milliseconds, converted into that
        // clip's value scale, and updates the thumb and label to match.
        float end = listVideo.get(i).getValueFromMilliSec((int) cutDuration + listVideo.get(i).getCutStartMilliSec(template_index));
        listVideo.get(i).setCutEnd(end, template_index);
        rangeSeekBars.get(i).setThumbValue(1, end);
        timeEnds.get(i).setText(listVideo.get(i).getTime(1, end, template_index));
    }


    private void updateVideoMin(int i) {
        // Sets the shortest clip's cut to values 0 and 100 for both the controller and the thumbs;
        // this runs when the requested length is longer than that clip.
        timeEnds.get(i).setText(listVideo.get(i).getTime(1, 100, template_index));
        timeStartS.get(i).setText(listVideo.get(i).getTime(0, 0, template_index));
        listVideo.get(i).setCutEnd(100, template_index);
        listVideo.get(i).setCutStart(0, template_index);
        rangeSeekBars.get(i).setThumbValue(0, 0);
        rangeSeekBars.get(i).setThumbValue(1, 100);

    }


    private void initMinLength() {
        // Needs at least one clip, because it starts from index 0. Ties keep the first index,
        // since only a strictly shorter duration replaces it. Example: durations 5000, 3000 and
        // 3000 give minDuration 3000 and indexMinLength 1.
        minDuration = listVideo.get(0).getDuration();
        for (int i = 0; i < listVideo.size(); i++) {
            long duration = listVideo.get(i).getDuration();
            if (minDuration > duration) {
                minDuration = duration;
                indexMinLength = i;
            }
        }
    }

    @Override
    public void showCaseView() {
        final View slider = getActivity().findViewById(R.id.view_coachmark_slider);
        final View batch_setting = getActivity().findViewById(R.id.layout_batch_setting);
        // First coach mark points at the slider; its dismiss listener then moves the same builder
        // on to the batch-setting view.
        builder = new GuideView.Builder(mContext)
                .setContentText(getString(R.string.COACH_MARK_SWIPE_SLIDER))
                .setGravity(Gravity.center)
                .setDismissType(DismissType.outside)
                .setTargetView(slider)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        // Dismissing the batch-setting mark ends the sequence with no rebuild; the
                        // base screen's coach mark is shown at most once, guarded by its own
                        // preference flag.
                        switch (view.getId()) {
                            case R.id.layout_batch_setting: {
                                if (!SharedPreUtil.getBoolean("seen_coach_mark_prevpage"))// 前ページのCoachMarkが未表示なら表示して、trueをセットして再表示防止
                                {
                                    callSuperShowCaseView();
                                    SharedPreUtil.putBoolean("seen_coach_mark_prevpage", true);
                                }
                            }
                            return;
                            case R.id.view_coachmark_slider:
                                // The builder is retargeted to the batch-setting view with new
                                // text, and the view built at the end of the switch is the one
                                // shown next.
                                builder.setContentText(getString(R.string.COACH_MARK_TOGGLE)).build();
                                builder.setGravity(Gravity.center).build();
                                builder.setDismissType(DismissType.outside).build();
                                builder.setTargetView(batch_setting).build();
                                break;
                        }
                        mGuideView = builder.build();

                        mGuideView.show();
                    }
                });

        mGuideView = builder.build();
        mGuideView.show();
    }

    /**
     * Inside the anonymous GuideListener, super would refer to the listener's own superclass, so
     * this method gives access to BasePreview's showCaseView.
     */
    public void callSuperShowCaseView() {
        super.showCaseView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /// coach mark表示（初回のみ）
        if (!SharedPreUtil.getBoolean("seen_coach_mark_trim")) {
            showCaseView();
            SharedPreUtil.putBoolean("seen_coach_mark_trim", true);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_trim_video;
    }
}
