/*
 * Builds a volume-setting screen with one row per loaded video, each holding a thumbnail, a seek
 * bar and a percentage label. The row index is kept in the bar's content description and read back
 * by the listeners. Dragging a bar or double-clicking its row saves the bar's progress as that
 * video's volume for the current template. Bar changes also pass a gain to the player through
 * DoTrackVol, which the double-click reaches through the bar's listener.
 */
package com.ui.fragment;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.listener.DoubleClickListener;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.f.R;
import com.utils.ImageLoader;

public class EditVolumeFragment extends BasePreview {

    TextView title;
    LinearLayout boardEditVolume;

    public EditVolumeFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        super.initView(inflater);
        ((CombineActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        title.setText(R.string.COMPOSITION_VOLUME_SETTING_BUTTON);
        for (int i = 0; i < movieNum; i++) {
            View v = getLayoutInflater().inflate(R.layout.component_volume, null);
            TextView tvPer = v.findViewById(R.id.tV_percent);
            ImageView thumb = v.findViewById(R.id.cp_volume_thumb);
            ImageLoader.loadImgLocal(listVideo.get(i).getPath(), thumb);
            SeekBar seekBar = v.findViewById(R.id.seekBar);
            // Tags the bar with its row index as text, which DoTrackVol and the double-click
            // handler parse back to pick the video and audio track.
            seekBar.setContentDescription(String.valueOf(i));
            int vol = listVideo.get(i).getCurrentStateVolume(template_index);
            double n = Math.log(100 - vol);
            double d = Math.log(100.0);
            // Set before the change listener is attached, so loading the stored volume only moves
            // the bar and label and does not push a gain to the player.
            seekBar.setProgress(vol);
            // The label shows twice the progress: progress 50 reads 100% and the maximum of 100
            // reads 200%.
            tvPer.setText(vol * 2 + "%");
            v.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                }

                @Override
                public void onDoubleClick(View v) {
                    // Resets the bar to the middle, which is 100%; if the value actually changes,
                    // the bar's change listener also runs DoTrackVol.
                    seekBar.setProgress(50);
                    int index = Integer.parseInt(seekBar.getContentDescription().toString());
                    //SeekBar(0~100)
                    double n = Math.log(100.0 - seekBar.getProgress());
                    double d = Math.log(100.0);
                    listVideo.get(index).setCurrentStateVolume(template_index, seekBar.getProgress());
                }
            });

            //OnSeekBarChangeListener
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tvPer.setText(progress * 2 + "%");
                    DoTrackVol(seekBar);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Runs again on release so the final position is saved and applied even if the
                    // last change event was missed.
                    DoTrackVol(seekBar);
                }
            });
            boardEditVolume.addView(v);
        }
        initialiseSeekBarSound();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    private void DoTrackVol(SeekBar seekBar) { //音量調整
        int index = Integer.parseInt(seekBar.getContentDescription().toString());
        int prog = seekBar.getProgress();
        // Divides progress by 50 to get the player gain: progress 25 gives 0.5, 50 gives 1.0 and
        // 100 gives 2.0.
        float vol = ((float) prog) / 50;
        Log.d("pec", "----------prog = " + prog + " vol = " + vol);
        // Saves the raw progress rather than the gain, so the stored value can go straight back
        // into setProgress when the rows are rebuilt.
        listVideo.get(index).setCurrentStateVolume(template_index, seekBar.getProgress());
        m_mtPlayer.SetAudioTracVol(index, vol);
    }

    @Override
    protected void onCreateSurface() {
        super.onCreateSurface();
        ShowCaseViewIfNeed();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edit_volume;
    }
}
