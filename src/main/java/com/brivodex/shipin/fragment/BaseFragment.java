package com.brivodex.shipin.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Tab page; initView and then initData run once its view exists, so both may use getView().
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mcontext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        mActivity = (Activity) context;
        mcontext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a fragment whose view is created again does both steps
        // again.
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();
}
