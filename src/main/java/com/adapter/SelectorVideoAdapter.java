/*
 * Shows videos with their thumbnail and duration and lets the user pick up to a maximum number,
 * numbering picks in the order they were made. The selection lives in map (path to order number,
 * starting at 1), with totalSelect as its count. badgePositions holds the adapter positions whose
 * number badge is showing, so those rows can be re-bound when numbers shift. A click adds or
 * removes a path, renumbers, reports to the listener and refreshes rows. When flag equals
 * Constant.VIEW_ALBUM_VIDEO, badges are left alone and a click opens the video in another app
 * instead.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.Constant;
import com.listener.selectImageListener;
import com.model.VideoInfo;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;
import com.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectorVideoAdapter extends BaseAdapterRV<VideoInfo> {
    private Context mContext;
    private ArrayList<Integer> badgePositions = new ArrayList<>();
    private HashMap<String, Integer> map;
    private selectImageListener imageListener;
    private int maxSelect;
    private int flag, totalSelect = 0;


    /**
     * Preloads the selection from listSelect in list order and drops entries past max; for
     * example, max 2 with [a, b, c] gives a=1, b=2 and totalSelect 2.
     */
    public SelectorVideoAdapter(selectImageListener imageListener, ArrayList<String> listSelect, int max) {
        this.maxSelect = max;
        this.imageListener = imageListener;
        map = new HashMap<>();
        if (listSelect.size() > 0) {
            for (int i = 0; i < listSelect.size(); i++) {
                if (i < maxSelect) {
                    map.put(listSelect.get(i), i + 1);
                    totalSelect++;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createVHolder(ViewGroup parent, int viewType) {
        // The click handler needs this context for the FileProvider URI and startActivity, so it
        // is set when the first holder is created.
        mContext = parent.getContext();
        return new SelectorVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_video, parent, false));
    }

    @Override
    protected void onBindVH(final RecyclerView.ViewHolder holder, final int position, final VideoInfo videoInfo) {
        SelectorVideoHolder mHolder = (SelectorVideoHolder) holder;
        final String path = videoInfo.getPath();
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.loadImgLocal(path, mHolder.mImageView);
        }
        mHolder.tvTime.setText(CommonUtils.getTimeFromInt(videoInfo.getDuration()));
        // In album-view mode the badge views are not touched here.
        if (flag != Constant.VIEW_ALBUM_VIDEO) {
            if (map.containsKey(videoInfo.getPath())) {
                mHolder.viewBlur.setVisibility(View.VISIBLE);
                mHolder.tvCount.setVisibility(View.VISIBLE);
                mHolder.tvCount.setText(String.valueOf(map.get(videoInfo.getPath())));
                // Rows re-bind often, so the contains check keeps each position in the list once.
                if (!badgePositions.contains(position))
                    badgePositions.add(position);
            } else {
                mHolder.viewBlur.setVisibility(View.GONE);
                mHolder.tvCount.setVisibility(View.GONE);
            }
        }
        mHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag == Constant.VIEW_ALBUM_VIDEO) {
                    try {
                        // The content URI uses the authority package name + ".provider", and the
                        // read grant lets the viewing app open the file; any failure, such as a
                        // path outside the provider's roots, is caught and printed.
                        Uri videoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoUri, mContext.getContentResolver().getType(videoUri));
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (map.containsKey(videoInfo.getPath())) {
                        // Deselecting: the listener gets the reduced count before the map entry is
                        // removed and the later orders are shifted.
                        totalSelect--;
                        imageListener.onImageSelect(totalSelect);
                        int removedOrder = map.get(videoInfo.getPath());
                        map.remove(videoInfo.getPath());
                        // Integer.valueOf makes this remove(Object), so it removes the position
                        // value rather than the element at that index.
                        badgePositions.remove(Integer.valueOf(position));

                        // Shift down the order numbers that followed the removed item
                        for (HashMap.Entry<String, Integer> mapEntry : map.entrySet()) {
                            // For example, with orders A=1, B=2 and C=3, removing B (order 2) turns
                            // C into 2. Replacing the value of an existing key is not a structural
                            // change, so this loop is allowed to do it.
                            if (mapEntry.getValue() > removedOrder) {
                                map.put(mapEntry.getKey(), mapEntry.getValue() - 1);
                            }
                        }
                        // This position has already been removed from badgePositions, so notifyView will
                        // not refresh it and it is refreshed here.
                        notifyItemChanged(position);
                        notifyView();
                        imageListener.onUnSelect(videoInfo.getPath());
                    } else {
                        // Selecting: the new path gets the next order, so with max 3 and two
                        // picked it gets 3; at the limit the click does nothing.
                        if (totalSelect < maxSelect) {
                            totalSelect++;
                            imageListener.onImageSelect(totalSelect);
                            map.put(videoInfo.getPath(), totalSelect);
                            badgePositions.add(position);
                            notifyView();
                            imageListener.onSelect(videoInfo.getPath());
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-binds every row that shows a badge so each picks up its current order number from map.
     */
    private void notifyView() {
        for (int j = 0; j < badgePositions.size(); j++) {
            notifyItemChanged(badgePositions.get(j));
        }
    }

    /**
     * Holder whose fields are filled by ButterKnife.bind through the generated binding class.
     */
    class SelectorVideoHolder extends Holder {
        @BindView(R.id.image_item_video)
        ImageView mImageView;
        @BindView(R.id.content_video)
        RelativeLayout content;
        @BindView(R.id.view_blur)
        View viewBlur;
        @BindView(R.id.tv_select)
        TextView tvCount;
        @BindView(R.id.video_duration)
        TextView tvTime;

        public SelectorVideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * flag is read on every bind and every click, so a change affects rows bound afterwards and
     * the next click.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }


}
