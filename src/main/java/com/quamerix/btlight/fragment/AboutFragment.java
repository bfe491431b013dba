/*
 * Builds the about screen. It inflates the layout, binds the two text views, and fills them with
 * the app's label and the version name that the package manager reports for this app's own
 * package.
 */
package com.quamerix.btlight.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quamerix.btlight.R;

/**
 * Shows the app's name and version, both read from the package manager.
 */
public class AboutFragment extends BaseFragment {

    @BindView(R.id.tv_app_name)
    TextView mTvAppName;
    @BindView(R.id.tv_version)
    TextView mTvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding has to come before the setText calls, because it is what fills mTvAppName and
        // mTvVersion. The Unbinder it returns is not kept here.
        ButterKnife.bind(this, view);
        PackageManager pm = mContext.getPackageManager();
        mTvAppName.setText(mContext.getApplicationInfo().loadLabel(pm));
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            mTvVersion.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version text keeps whatever the layout sets, and the view
            // is still returned.
            e.printStackTrace();
        }
        return view;
    }
}
