package com.jaltano.bnsmallsdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Base of the SDK's fragments: the layout of getLayoutId is inflated into mContentView, then init
 * builds the views.
 */
public abstract class BaseFragment extends Fragment {

    protected View mContentView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutId(), container, false);
        init();
        return mContentView;
    }

    /**
     * 初始化控件，mContentView 已创建
     */
    protected void init() {
        SmallLog.show(getClass().getSimpleName(), "init view");
    }
}
