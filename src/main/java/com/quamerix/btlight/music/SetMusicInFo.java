package com.quamerix.btlight.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's songs from the media store.
 */
public class SetMusicInFo {

    /**
     * Only these columns are read, and the loop looks each one up by name.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION
    };

    /**
     * Returns every audio file the media store marks as music, in the store's order; no rows or no
     * cursor gives an empty list. The key is not used: the whole library is always read.
     */
    public static List<MusicInfo> getMedioList(Context context, String key) {
        List<MusicInfo> musicInfos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        // The query may return null; that case is treated like an empty library.
        if (cursor == null) {
            return musicInfos;
        }
        while (cursor.moveToNext()) {
            MusicInfo musicInfo = new MusicInfo();
            // getColumnIndexOrThrow throws for a column that is absent; every column asked for
            // here is in the projection.
            musicInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            musicInfo.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
            musicInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            musicInfo.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
            musicInfo.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
            musicInfos.add(musicInfo);
        }
        // The cursor is closed once every row is read.
        cursor.close();
        return musicInfos;
    }
}
