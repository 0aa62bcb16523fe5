/*
 * Base fragment that inflates getLayoutId() once and keeps the result in rootView. Later
 * onCreateView calls hand back that same view, and initViews() runs each time the view is created.
 * getTitle() labels the resume and pause log lines.
 */
package com.facebook.video.downloader.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment{
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because rootView is reused, a fragment whose view is recreated runs initViews() again on
        // views it has already set up.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    protected abstract void initViews();

    public abstract String getTitle();

    public abstract int getLayoutId();

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseFragment", getTitle() + "：onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BaseFragment", getTitle() + "：onPause: ");

    }


}
