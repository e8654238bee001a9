package com.listener;

/**
 * Select and unselect identify items by path; image selection passes the number now selected.
 */
public interface selectImageListener {
    void onSelect(String pathVideo);
    void onUnSelect(String pathVideo);
    void onImageSelect(int total);
}
