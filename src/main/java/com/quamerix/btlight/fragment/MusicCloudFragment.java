/*
 * Shows a page of three icons and opens another installed app when one of them is tapped.
 */
package com.quamerix.btlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quamerix.btlight.R;
import com.quamerix.btlight.util.Utills;

public class MusicCloudFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_cloud, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.iv_spotify, R.id.iv_youtube, R.id.iv_pandora})
    public void onClick(View view) {
        // Each icon id maps to one fixed Android package name, which is passed to Utills.launchApp
        // with this fragment's context; any other id does nothing.
        switch (view.getId()) {
            case R.id.iv_spotify:
                Utills.launchApp(getContext(),"com.spotify.music");
                break;
            case R.id.iv_youtube:
                Utills.launchApp(getContext(),"com.google.android.youtube");
                break;
            case R.id.iv_pandora:
                Utills.launchApp(getContext(),"com.pandora.android");
                break;
        }
    }
}
