package com.quamerix.btlight.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.quamerix.btlight.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Album art from the media store.
 */
public class MediaUtil {

    /**
     * An album's art lives at this URI with the album id appended.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Decodes the art of the song's album. When the album has none, this gives the bundled
     * default art if allowDefault is set, else null. The art is looked up by album only; songId
     * is not read.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream gives null for data it cannot decode, so unreadable art also falls
            // through to the default.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            // The media store holds no art for this album.
        } finally {
            if (in != null) {
                try {
                    // A failed close is ignored, since the bitmap has already been decoded.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        if (bitmap == null && allowDefault) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_def_cloud);
        }
        return bitmap;
    }
}
