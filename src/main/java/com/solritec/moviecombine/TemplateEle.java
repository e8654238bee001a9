/*
 * One layout: a list of RectF areas, read back by position.
 */
package com.solritec.moviecombine;

import android.graphics.RectF;

import java.util.ArrayList;

import roland.co.multitrkvideoseq.PecGenUtil;

class TemplateEle {
    public ArrayList<RectF> m_mtrlRatio = new ArrayList<RectF>();

    public TemplateEle(){
    }
    
    /**
     *
     * @param i_idxItem
     * @return RectF(left, top, right, bottom)
     */
    public RectF GetRatioRect(int i_idxItem){
        // Valid positions are 0 to size minus one; any other reaches PecGenUtil.ASSERT(false) and,
        // if that returns, yields null.
        if (0 <= i_idxItem && i_idxItem < m_mtrlRatio.size()){
            return m_mtrlRatio.get(i_idxItem);
        }
        PecGenUtil.ASSERT(false);
        return null;
    }
}
