/*
 * Hosts two child fragments, a local music list and the cloud app launcher, in one container and
 * switches between them with two tab layouts. onCreate creates or recovers the children through
 * initFragment and shows the local one. onClick changes tab selection and child visibility
 * together. changeAlbum puts a track's artwork, or a default image, into the header.
 */
package com.quamerix.btlight.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;
import com.quamerix.btlight.music.MusicInfo;
import com.quamerix.btlight.music.SetMusicInFo;
import com.quamerix.btlight.util.MediaUtil;

public class MusicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tags let initFragment find the same child instances again after the FragmentManager restores
     * state.
     */
    private static final String TAG_LOCAL = "local";
    private static final String TAG_CLOUD = "cloud";
    private MusicLocalFragment mMusicLocalFragment;
    private MusicCloudFragment mMusicCloudFragment;
    private FragmentManager mFragmentManager;

    @BindView(R.id.iv_art)
    ImageView ivArt;
    @BindView(R.id.layout_art)
    FrameLayout layoutArt;
    @BindView(R.id.layout_local)
    RelativeLayout mLayoutLocal;
    @BindView(R.id.layput_cloud)
    RelativeLayout mLayputCloud;
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The children are added before this fragment's view exists; the child FragmentManager
        // places them into R.id.music_screen once the layout holding that container is inflated.
        mFragmentManager = getChildFragmentManager();
        initFragment(savedInstanceState);
        showContent(TAG_LOCAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#ffffff"), true);
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Matches the local child that onCreate shows first.
        mLayoutLocal.setSelected(true);
        mLayputCloud.setSelected(false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    @OnClick({R.id.layout_local, R.id.layput_cloud})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_local:
                // Both tabs apply the same white status bar and header colour; they differ only in
                // which tab is selected and which child showContent reveals.
                int color_art = Color.parseColor("#ffffff");
                StatusBarCompat.setStatusBarColor(getActivity(), color_art, true);
                layoutArt.setBackgroundColor(color_art);
                mLayoutLocal.setSelected(true);
                mLayputCloud.setSelected(false);
                showContent(TAG_LOCAL);
                break;
            case R.id.layput_cloud:
                int color_cloud = Color.parseColor("#ffffff");
                StatusBarCompat.setStatusBarColor(getActivity(), color_cloud, true);
                layoutArt.setBackgroundColor(color_cloud);
                mLayoutLocal.setSelected(false);
                mLayputCloud.setSelected(true);
                showContent(TAG_CLOUD);
                break;
        }
    }

    private void initFragment(Bundle bundle) {
        // After a restore, the tagged children are looked up instead of added again. For example,
        // after a rotation both lookups succeed and no add transaction is committed.
        if (bundle != null) {
            mMusicLocalFragment = (MusicLocalFragment) mFragmentManager.findFragmentByTag(TAG_LOCAL);
            mMusicCloudFragment = (MusicCloudFragment) mFragmentManager.findFragmentByTag(TAG_CLOUD);
        }
        if (mMusicLocalFragment == null) {
            // Created with the media list that SetMusicInFo returns for "ALLMUSICNAME", a null
            // second argument and "MUSIC".
            mMusicLocalFragment = new MusicLocalFragment(SetMusicInFo.getMedioList(getActivity(),"ALLMUSICNAME"), null,"MUSIC");
            mFragmentManager.beginTransaction().add(R.id.music_screen, mMusicLocalFragment, TAG_LOCAL).commit();
        }
        if (mMusicCloudFragment == null) {
            mMusicCloudFragment = new MusicCloudFragment();
            mFragmentManager.beginTransaction().add(R.id.music_screen, mMusicCloudFragment, TAG_CLOUD).commit();
        }
    }

    private void showContent(String tag) {
        // Shows one child and hides the other in a single transaction; any tag other than the two
        // constants changes nothing.
        if (tag.equals(TAG_LOCAL)) {
            mFragmentManager.beginTransaction().show(mMusicLocalFragment).hide(mMusicCloudFragment).commit();
        } else if (tag.equals(TAG_CLOUD)) {
            mFragmentManager.beginTransaction().hide(mMusicLocalFragment).show(mMusicCloudFragment).commit();
        }
    }
    public void changeAlbum(MusicInfo musicInfo) {
        // Writes to ivArt, so it must only be called while the view is bound, between onCreateView
        // and onDestroyView. A null bitmap falls back to icon_def_cloud.
        Bitmap bitmap = MediaUtil.getArtwork(mContext, musicInfo.getId(), musicInfo.getAlbumId(), false);
        if (bitmap != null) {
            ivArt.setImageBitmap(bitmap);
        } else {
            ivArt.setImageResource(R.drawable.icon_def_cloud);
        }
    }
}
