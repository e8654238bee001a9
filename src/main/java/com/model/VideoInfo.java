/*
 * Holds the fields of one media-store video, all set once by the constructor; only the path and
 * the duration can be read back.
 */
package com.model;

/**
 * One video of the device's media store, as the gallery lists it. Duration is in milliseconds.
 */
public class VideoInfo {
    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long size;
    /**
     * Kept as the string it was given, so a reader must parse it before doing arithmetic with it.
     */
    private String duration;

    public VideoInfo(int id, String title, String album, String artist, String displayName, String mimeType,
                     String path, long size, String duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
