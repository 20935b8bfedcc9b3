/*
 * Same swipe-to-close wiring for a PreferenceActivity: a SwipeBackActivityHelper is created and
 * started in onCreate, finished in onPostCreate, and the swipe methods forward to its
 * SwipeBackLayout.
 */
package com.mobile.myeye.swipebacklayout;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements
        SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // Falls back to the helper only when the activity finds nothing and the helper exists,
        // which it does not before onCreate.
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // Calls the layout directly, with no translucent step before it.
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
