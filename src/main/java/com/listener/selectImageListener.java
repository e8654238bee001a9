package com.listener;

/**
 * Select and unselect identify items by path; image selection uses a position.
 */
public interface selectImageListener {
    void onSelect(String pathVideo);
    void onUnSelect(String pathVideo);
    void onImageSelect(int position);
}
