/*
 * Builds thirteen fixed screen layouts at construction and answers lookups on them by aspect type
 * and template index. Each layout is a TemplateEle whose RectF list gives one area per video, in a
 * space from -1 to 1 where top is 1 and bottom is -1. GetTemplate turns the aspect type and index
 * into a list position, and the public getters return either the area count or one area of that
 * layout. GetRenderSize separately maps the aspect type to output pixel dimensions.
 */
package com.solritec.moviecombine;

import android.graphics.RectF;
import android.util.Size;

import java.util.ArrayList;

public class CConbineTemplate{
    /**
     * Filled only in the constructor, at positions 0 to 12.
     */
    private ArrayList<TemplateEle> m_template = new ArrayList<TemplateEle>();
    private Size m_renSize_1_1 = new Size(1080, 1080);
    private Size m_renSize_16_9 = new Size(1920, 1080);
    private Size m_renSize_9_16 = new Size(1080, 1920);


    /**
     * 0 gives 1080x1080, 1 gives 1920x1080, and any other value, negative included, gives
     * 1080x1920; the same Size instance is returned on every call.
     */
    public Size GetRenderSize(int i_typeAspect){
        if (i_typeAspect == 0){
            return m_renSize_1_1;
        }else if (i_typeAspect == 1){
            return m_renSize_16_9;
        }else{
            return m_renSize_9_16;
        }
    }

    public CConbineTemplate(){
        m_template.clear();
        TemplateEle ele = null;

        //0
        ele = new TemplateEle();
        // RectF here is (left, top, right, bottom) with top above bottom; layout 0 is the left
        // half and the right half.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,1,1,-1));
        m_template.add(ele);

        //1
        ele = new TemplateEle();
        // Layout 1: top half, then bottom half.
        ele.m_mtrlRatio.add(new RectF(-1,1,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,1,-1));
        m_template.add(ele);

        //2
        ele = new TemplateEle();
        // Layout 2: full-height left half, then the right half split into top and bottom.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,1,1,0));
        ele.m_mtrlRatio.add(new RectF(0,0,1,-1));
        m_template.add(ele);

        //3
        ele = new TemplateEle();
        // Layout 3: left half split into top and bottom, then the full-height right half.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,1,1,-1));
        m_template.add(ele);

        //4
        ele = new TemplateEle();
        // Layout 4: top-left and top-right quarters over a full-width bottom half.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,0));
        ele.m_mtrlRatio.add(new RectF(0,1,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,1,-1));
        m_template.add(ele);

        //5
        ele = new TemplateEle();
        // Layout 5: full-width top half over bottom-left and bottom-right quarters.
        ele.m_mtrlRatio.add(new RectF(-1,1,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,0,1,-1));
        m_template.add(ele);

        //6
        ele = new TemplateEle();
        // Layout 6: two-by-two grid, listed top-left, top-right, bottom-left, bottom-right.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,0));
        ele.m_mtrlRatio.add(new RectF(0,1,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,0,1,-1));
        m_template.add(ele);

        //7
        ele = new TemplateEle();
        // Layout 7: four full-height strips, each 0.5 wide, from left to right.
        ele.m_mtrlRatio.add(new RectF(-1,1,-0.5f,-1));
        ele.m_mtrlRatio.add(new RectF(-0.5f,1,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,1,0.5f,-1));
        ele.m_mtrlRatio.add(new RectF(0.5f,1,1,-1));
        m_template.add(ele);

        //8
        ele = new TemplateEle();
        // Layout 8: two strips in the left half, then the right half split into top and bottom.
        ele.m_mtrlRatio.add(new RectF(-1,1,-0.5f,-1));
        ele.m_mtrlRatio.add(new RectF(-0.5f,1,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,1,1,0));
        ele.m_mtrlRatio.add(new RectF(0,0,1,-1));
        m_template.add(ele);

        //9
        ele = new TemplateEle();
        // Layout 9: left half split into top and bottom, then two strips in the right half.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,1,0.5f,-1));
        ele.m_mtrlRatio.add(new RectF(0.5f,1,1,-1));
        m_template.add(ele);

        //10
        ele = new TemplateEle();
        // Layout 10: four full-width bands, each 0.5 tall, from top to bottom.
        ele.m_mtrlRatio.add(new RectF(-1,1,1,0.5f));
        ele.m_mtrlRatio.add(new RectF(-1,0.5f,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,1,-0.5f));
        ele.m_mtrlRatio.add(new RectF(-1,-0.5f,1,-1));
        m_template.add(ele);

        //11
        ele = new TemplateEle();
        // Layout 11: two bands in the top half over bottom-left and bottom-right quarters.
        ele.m_mtrlRatio.add(new RectF(-1,1,1,0.5f));
        ele.m_mtrlRatio.add(new RectF(-1,0.5f,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,0,-1));
        ele.m_mtrlRatio.add(new RectF(0,0,1,-1));
        m_template.add(ele);

        //12
        ele = new TemplateEle();
        // Layout 12: top-left and top-right quarters over two bands in the bottom half.
        ele.m_mtrlRatio.add(new RectF(-1,1,0,0));
        ele.m_mtrlRatio.add(new RectF(0,1,1,0));
        ele.m_mtrlRatio.add(new RectF(-1,0,1,-0.5f));
        ele.m_mtrlRatio.add(new RectF(-1,-0.5f,1,-1));
        m_template.add(ele);
    }


    //二维转一维
    private TemplateEle GetTemplate(int i_typeAspect, int i_idxRnd){
        if (i_typeAspect == 2){
            // aspect type 2 uses only a subset of the templates
            int idxTemplate[]={0,1,2,3,4,5,6,10,11,12};
            // i_idxRnd must be 0 to 9 here; for example 7 maps to layout 10, the four bands, and
            // layouts 7 to 9 are never reached. A larger index makes the array access throw.
            return  m_template.get(idxTemplate[i_idxRnd]);
        }else{
            // Other aspect types index the thirteen layouts directly, so i_idxRnd must be 0 to 12
            // or get throws.
            return  m_template.get(i_idxRnd);
        }
    }

    /**
     * 获取一个模板中最大视频个数
     * @param i_typeAspect
     * @param i_idxRnd
     * @return
     */
    public int GetMaxVideoOfTemplate(int i_typeAspect, int i_idxRnd){
        // Returns the layout's area count; for aspect 2, index 7 this is 4. GetVideoNumOnTemplate
        // returns the same value.
        TemplateEle tpl = GetTemplate(i_typeAspect,i_idxRnd);
        return tpl.m_mtrlRatio.size();
    }

    /**
     * 获取 指定模板中，某个位置 视频布局
     * @param i_typeAspect
     * @param i_idxRnd
     * @param i_idxTwo
     * @return
     */
    public RectF  GetTemplateRatioRect(int i_typeAspect, int i_idxRnd,int i_idxTwo){
        // The returned RectF is the stored object, so changing it changes the layout for every
        // later call; a bad i_idxTwo reaches the assert in GetRatioRect and then yields null.
        TemplateEle tpl = GetTemplate(i_typeAspect,i_idxRnd);
        return tpl.GetRatioRect(i_idxTwo);
    }

    /**
     * 获取 指定模板, 需要放置视频个数
     * @param i_typeAspect
     * @param i_idxRnd
     * @return
     */
    public int GetVideoNumOnTemplate(int i_typeAspect, int i_idxRnd){
        TemplateEle tpl = GetTemplate(i_typeAspect,i_idxRnd);
        return tpl.m_mtrlRatio.size();
    }


}
