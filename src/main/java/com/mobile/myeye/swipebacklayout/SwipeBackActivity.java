/*
 * Base activity that adds swipe-to-close by handing its lifecycle to a SwipeBackActivityHelper.
 * The helper is created and started in onCreate and finished in onPostCreate, and the remaining
 * methods forward to the helper's SwipeBackLayout.
 */
package com.mobile.myeye.swipebacklayout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity：侧滑Activity，只需要继承自此Activity
 */
public class SwipeBackActivity extends FragmentActivity implements
        SwipeBackActivityBase {
    /**
     * Created in onCreate, so it is null until then.
     */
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
        // Views the helper owns are searched only when the normal lookup misses. The null check
        // covers calls made before onCreate assigns the helper.
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    /*
     *获取层
     */
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    /*
    设置滑动是否有效
     */
    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /*
     *滑动关闭Activity
     */

    @Override
    public void scrollToFinishActivity() {
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
