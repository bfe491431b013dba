/*
 * Shows a list of songs and plays the tapped one through a single MediaPlayer. The adapter reads
 * the given list directly, and each row's tap goes to onSongClick. onSongClick either toggles the
 * loaded song or resets the player and loads the new one, then tells the parent MusicFragment to
 * show its album. The player outlives the view: views are unbound in onDestroyView, while the
 * player is released only in onDestroy.
 */
package com.quamerix.btlight.fragment;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quamerix.btlight.R;
import com.quamerix.btlight.music.MusicInfo;
import com.quamerix.btlight.view.CheckEmptyRecyclerView;

import java.io.IOException;
import java.util.List;

/**
 * Lists the phone's songs and plays the tapped one; each song that starts is handed to the parent
 * MusicFragment, which shows its album art.
 */
public class MusicLocalFragment extends BaseFragment {

    @BindView(R.id.rv_music)
    CheckEmptyRecyclerView mRvMusic;
    @BindView(R.id.tv_no_music)
    TextView mTvNoMusic;
    /**
     * Kept so onDestroyView can clear the bound views.
     */
    private Unbinder unbinder;

    /**
     * Held as given, not copied; adapter positions index straight into it.
     */
    private List<MusicInfo> mMusicInfos;
    /**
     * Created on the first song that is played, reused through reset for later songs, and released
     * in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Position of the song loaded in the player; -1 until a song has been played.
     */
    private int mPlayingPosition = -1;

    /**
     * Only the list is kept; the keyword and type do not change what is shown.
     */
    public MusicLocalFragment(List<MusicInfo> musicInfos, String keyword, String type) {
        mMusicInfos = musicInfos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_local, container, false);
        unbinder = ButterKnife.bind(this, view);
        mRvMusic.setLayoutManager(new LinearLayoutManager(mContext));
        // setAdapter and setEmptyView each recheck whether the list is empty, so the empty text is
        // correct after whichever call runs last.
        mRvMusic.setAdapter(new MusicAdapter());
        mRvMusic.setEmptyView(mTvNoMusic);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view references are dropped here. A playing song keeps going until the fragment
        // itself is destroyed.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is still null if no song was ever played.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Tapping the loaded song pauses or resumes it; tapping another one plays that one from the
     * start.
     */
    private void onSongClick(int position) {
        // Same song: pause or resume without reloading. mPlayingPosition changes only after a
        // successful start, so a player exists whenever this branch matches a real row.
        if (position == mPlayingPosition) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
            return;
        }
        MusicInfo musicInfo = mMusicInfos.get(position);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset returns the player to its idle state, which setDataSource requires before a
            // new source can be set.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(mContext, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicInfo.getId()));
            // prepare is synchronous, so this blocks the UI thread until the track is ready.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the error is only logged. Nothing starts, and neither mPlayingPosition
            // nor the album art changes.
            return;
        }
        mMediaPlayer.start();
        // Recorded only after a successful start; the parent is then told to show this song's
        // album.
        mPlayingPosition = position;
        ((MusicFragment) getParentFragment()).changeAlbum(musicInfo);
    }

    private class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_music, parent, false);
            return new MusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MusicViewHolder holder, int position) {
            MusicInfo musicInfo = mMusicInfos.get(position);
            holder.title.setText(musicInfo.getTitle());
            holder.artist.setText(musicInfo.getArtist());
            // Duration is in milliseconds. For example, 245000 ms is 245 s, which shows as 4:05.
            long seconds = musicInfo.getDuration() / 1000;
            holder.duration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound, so
                    // the tap maps to the row's current place.
                    onSongClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMusicInfos.size();
        }
    }

    /**
     * Caches the three text views so that rebinding a row does not search it again.
     */
    private static class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView artist;
        private TextView duration;

        public MusicViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            artist = (TextView) itemView.findViewById(R.id.tv_artist);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);
        }
    }
}
