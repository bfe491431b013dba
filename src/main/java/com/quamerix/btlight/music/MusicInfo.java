package com.quamerix.btlight.music;

/**
 * One song from the phone's media store: the ids that find its sound and album art, and what the
 * list shows.
 */
public class MusicInfo {

    /**
     * MusicLocalFragment appends id to the audio content URI to play the song. MediaUtil appends
     * albumId to the album art URI.
     */
    private long id;
    private long albumId;
    private String title;
    private String artist;
    /**
     * Length in milliseconds, as the media store gives it.
     */
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
