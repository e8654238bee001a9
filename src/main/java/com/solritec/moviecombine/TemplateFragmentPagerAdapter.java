/*
 * Pages through ten collage templates backed by a list of thirteen TemplateFragment instances,
 * which is rebuilt on each refresh. A pager position is turned into a list index by one of two
 * maps, chosen by whether the aspect is 2, so the last three pages show different templates.
 * Changes to pictures, caches, aspect and upgrade state are pushed to all thirteen fragments, not
 * only the visible ones, and the fragment on screen is tracked for queries.
 */
package com.solritec.moviecombine;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TemplateFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Pager page count. fm_list holds more fragments than this, and the index maps pick which ones
     * are shown.
     */
    private int TEMPLATE_NUM = 10;
    private int m_aspect;

    private TemplateFragment mCurrentFragment;

    //fragmentリスト（テンプレート1枚１ページ分保持）
    private ArrayList<TemplateFragment> fm_list = new ArrayList<TemplateFragment>();

    //ポジションをfm_listのインデックスに変換するマップ
    private int[] IdxMap0 = { 0, 1, 2,  3,  4,  5,  6,  7,  8,  9};

    //ポジションをfm_listのインデックスに変換するマップ（m_aspectが2の時）
    private int[] IdxMap1 = { 0, 1, 2,  3,  4,  5,  6, 10, 11, 12};

    //テンプレート番号
    private int[] TemplateAray1 = { 1, 2, 7, 8, 9, 10, 11, 12, 13, 14 };
    //テンプレート番号
    private int[] TemplateAray2 = { 1, 2, 7, 8, 9, 10, 11, 15, 16, 17 };

    public TemplateFragmentPagerAdapter(FragmentManager fm, int aspect) {
        super(fm);
        m_aspect = aspect;
        createTemplate();
    }

    /**
     * Example: position 8 maps to index 11 (template 16) when the aspect is 2, and to index 8
     * (template 13) otherwise.
     */
    private int ConvPos2Idx(int position) {
        if (m_aspect == 2) {
            return IdxMap1[position];
        } else {
            return IdxMap0[position];
        }
    }

    @Override
    public Fragment getItem(int position) {
        int index = ConvPos2Idx(position);
        // Returns the prebuilt instance, so a position yields the same fragment object until
        // refresh rebuilds the list.
        return fm_list.get(index);
    }

    @Override
    public int getCount() {
        return TEMPLATE_NUM;
    }

    public void setmCurrentFragment(int position) {

        mCurrentFragment = (TemplateFragment) getItem(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Keeps the fragment on screen so that getCurrentFragment and getTemplateMovieNum can
        // reach it.
        if (mCurrentFragment != object) {
            mCurrentFragment = ((TemplateFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Needs setPrimaryItem or setmCurrentFragment to have set a fragment first.
     */
    public int getTemplateMovieNum() {
        return mCurrentFragment.tmpMovieNum;
    }

    //テンプレ作成
    private void createTemplate() {
        fm_list.clear();
        // The order must stay aligned with the index maps: list index i holds template templateNos[i].
        int[] templateNos = { 1, 2, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };
        for (int i = 0; i < templateNos.length; i++) {
            fm_list.add(TemplateFragment.newInstance(templateNos[i]));
        }
    }

    /**
     * index is a list index, not a pager position. That fragment is updated first, then all the
     * others.
     */
    public void checkUpgrade(int index) {
        fm_list.get(index).checkUpgrade();

        for (int i = 0; i < fm_list.size(); i++) {
            if (i != index) {
                fm_list.get(i).checkUpgrade();
            }
        }
    }

    public void clear() {
        for (int i = 0; i < fm_list.size(); i++) {
            fm_list.get(i).clear();
        }
    }

    public void clearCache(int position) {
        for (int i = 0; i < fm_list.size(); i++) {
            fm_list.get(i).clearCache(position);
        }
    }

    public void setAspect(int aspect, boolean isOnCreateview) {
        int curidx, newidx;
        boolean isChanged;
        curidx = 0;
        newidx = 0;
        // Only a switch between aspect 2 and any other value changes the index map. For example, 0
        // to 1 keeps the fragments, while 1 to 2 rebuilds them.
        if (aspect == 2) {
            newidx = 1;
        }
        if (m_aspect == 2) {
            curidx = 1;
        }
        isChanged =(curidx != newidx);
        m_aspect = aspect;
        if (isChanged) {
            refresh();
        }

        // Runs after any rebuild, so the new fragments also get the aspect.
        for (int i = 0; i < fm_list.size(); i++) {
            fm_list.get(i).setAspect(aspect, isOnCreateview);
        }
    }


    public void setMovie(int pos, Bitmap thumbNail, VideoController videoController) {
        for (int i = 0; i < fm_list.size(); i++) {
            // The list index i also serves as the controller index, so each template reads its own
            // saved matrix and thumbnail.
            fm_list.get(i).setBitmap(pos, thumbNail, i, videoController);
        }
    }

    public void updateMovie(int pos, Bitmap thumbNail, VideoController videoController, int position) {
        // The fragment at list index position is filled first, then the rest.
        fm_list.get(position).setBitmap(pos, thumbNail, position, videoController);
        for (int i = 0; i < fm_list.size(); i++) {
            if (i != position) {
                fm_list.get(i).setBitmap(pos, thumbNail, i, videoController);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        // A fragment that is not among the ten currently mapped, such as one replaced by refresh
        // or one left out by the other map, gets POSITION_NONE, so the pager drops its page.
        for (int index = 0; index < TEMPLATE_NUM; index++) {
            if (getItem(index) == fragment) {
                return POSITION_UNCHANGED;
            }
        }

        return POSITION_NONE;
    }


    /**
     * New instances replace all thirteen fragments, so state held in the old ones, such as their
     * slot images, is not carried over.
     */
    public void refresh() {
        createTemplate();
        notifyDataSetChanged();
    }
}
