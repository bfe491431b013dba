// Stands in for the phone's media store (the "media" content provider): its audio rows, album art and the songs' sound.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the songs it is given from content://media/external/audio/media, their album art from
 * content://media/external/audio/albumart/ID (an album without art has no file, as the real store
 * answers), and registers each song with Robolectric's media
 * player so the app can play it.
 */
public class MediaStoreHost extends ContentProvider {

    private static final Uri ART_URI = Uri.parse("content://media/external/audio/albumart");

    private final List<Map<String, Object>> songs = new ArrayList<>();

    /** Registers an empty media store for the authority "media" and returns it. */
    public static MediaStoreHost install() {
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    public MediaStoreHost addSong(long id, long albumId, String title, String artist, int durationMs, byte[] artOrNull) {
        Map<String, Object> song = new HashMap<>();
        song.put(MediaStore.Audio.Media._ID, id);
        song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.DURATION, durationMs);
        songs.add(song);
        if (artOrNull != null) {
            // Handed to ContentResolver.openInputStream as bytes: closing a real file descriptor
            // fails under Robolectric on Java 17 without --add-opens java.base/java.io.
            Uri art = ContentUris.withAppendedId(ART_URI, albumId);
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(art, () -> new ByteArrayInputStream(artOrNull));
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every song given is music, so the app's IS_MUSIC selection keeps them all; rows come in the
     * order the songs were added.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments, sort order and the URI are ignored here, unlike the real media
        // store, which filters and sorts rows; a null projection throws here, whereas it gives
        // every column there.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> song : songs) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = song.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
