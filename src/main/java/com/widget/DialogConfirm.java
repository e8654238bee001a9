/*
 * Shows a modal confirmation dialog with no title bar on a transparent window, with a title, a
 * checkbox and an OK button. It cannot be cancelled by back press or an outside tap, so OK is the
 * way out: OK dismisses the dialog, then calls the SelectListener. Ticking the checkbox saves a
 * boolean preference under a key chosen by matching the current title against three known strings.
 * Only the SelectListener constructor inflates the views. setTitleDialog must run before the
 * checkbox is toggled, since the listener compares the title.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.listener.SelectListener;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;
import com.utils.SharedPreUtil;

public class DialogConfirm extends Dialog{
    View contentView;
    CheckBox checkBox;
    RelativeLayout btnOk;
    SelectListener selectListener;
    TextView tvTitle;
    /**
     * Holds the resolved title text, not the resource id; only setTitleDialog sets it.
     */
    String title;
    /**
     * The content_dialog view, passed to CommonUtils.hideNavigationBottom.
     */
    View overlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * requestWindowFeature runs before init calls setContentView, because Android rejects window
     * features once content has been added.
     */
    public DialogConfirm(Context context, SelectListener selectListener) {
        super(context, R.style.color_dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.selectListener = selectListener;
        this.init();
    }

    public DialogConfirm(Context context, int themeResId) {
        super(context, R.style.color_dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    protected DialogConfirm(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    private void init(){
        // Wrapping the content on a transparent background leaves only the inflated layout's own
        // shape visible.
        this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        initEvent();
    }

    private void initView(){
        contentView = View.inflate(getContext(), R.layout.dialog_go_mixer, null);
        setContentView(contentView);
        overlay = contentView.findViewById(R.id.content_dialog);
        btnOk = (RelativeLayout)contentView.findViewById(R.id.btn_ok);
        checkBox = (CheckBox) contentView.findViewById(com.facebook.R.id.checkbox);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title_dialog);
        hideBottomBar();
        Log.e("init", "view");
    }

    private void initEvent(){
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each of the three titles maps to its own preference key; with any other title,
                // the checkbox saves nothing.
                if (title.equals(CommonUtils.getValueString(R.string.INSERT_SOUND_FROM_VIDEO_GMP))){
                    SharedPreUtil.putBoolean("hide_msg_insert_sound_from_video_gmp", isChecked);
                } else if (title.equals(CommonUtils.getValueString(R.string.INSERT_SOUND_FROM_VIDEO_GM))){
                    SharedPreUtil.putBoolean("hide_msg_insert_sound_from_video_gm", isChecked);
                } else if (title.equals(CommonUtils.getValueString(R.string.INSERT_SOUND_FROM_MUSIC_GMP))){
                    SharedPreUtil.putBoolean("hide_msg_insert_sound_from_music_gmp", isChecked);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                DialogConfirm.this.dismiss();
                selectListener.onSelect();
            }
        });
    }

    public void hideBottomBar(){
        CommonUtils.hideNavigationBottom(overlay);
    }

    /**
     * Resolves the string resource, keeps the text for the checkbox listener and shows it.
     */
    public void setTitleDialog(int resString){
        title = CommonUtils.getValueString(resString);
        tvTitle.setText(title);
    }
}
