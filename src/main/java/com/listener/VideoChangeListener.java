/*
 * Callback receiving a list of VideoController sources and an int newTime.
 */
package com.listener;

import com.solritec.moviecombine.VideoController;

import java.util.ArrayList;

public interface VideoChangeListener {
    void onChangeVideo(ArrayList<VideoController> sourceVideo, int newTime);
}
