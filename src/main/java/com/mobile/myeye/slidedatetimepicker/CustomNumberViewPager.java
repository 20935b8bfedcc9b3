/*
 * A ViewPager that takes its first child's height and routes touches to the date or number picker
 * on the current page. A move that is mostly horizontal and past the paging slop goes through
 * normal pager dispatch, so pages can be swiped. Every other event goes to the current page's
 * picker and then to the pager's own onTouchEvent.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.mobile.myeye.R;

public class CustomNumberViewPager extends ViewPager {

    /**
     * Paging slop from ViewConfiguration, in pixels; a horizontal move must exceed it to count as
     * a swipe.
     */
    private float mTouchSlop;
    private float mDownX, mMoveX, mDownY, mMoveY;
    private DatePicker mDatePicker;
    private NumberPicker mNumberPicker;

    public CustomNumberViewPager(Context context) {
        super(context);
        init(context);
    }

    public CustomNumberViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view != null) {
                // The first child is measured with the pager's own specs, and both the pager and
                // its layout params take that height. Later pages of other heights do not change
                // it.
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int height = view.getMeasuredHeight();
                setMeasuredDimension(getMeasuredWidth(), height);
                getLayoutParams().height = height;
            }
        }

        // These lookups run again on every measure. Each stays null until a descendant with that
        // id exists, which the dispatch below checks.
        mDatePicker = (DatePicker) findViewById(R.id.datePicker);
        mNumberPicker = (NumberPicker) findViewById(R.id.mNumberPicker);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mMoveX = ev.getX();
                mMoveY = ev.getY();
                // The move is compared against the down point, not the previous move, so the test
                // uses the total drag so far.
                boolean isParentHorizontal = isScrollingHorizontal(mDownX, mDownY, mMoveX, mMoveY);
                if (isParentHorizontal) {
                    return super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
        }

        // Page 0 is taken to hold the date picker and page 1 the number picker; any other page
        // reaches only onTouchEvent.
        switch (getCurrentItem()) {
            case 0:
                if (mDatePicker != null) {
                    mDatePicker.dispatchTouchEvent(ev);
                }
                break;
            case 1:
                if (mNumberPicker != null) {
                    mNumberPicker.dispatchTouchEvent(ev);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Example with a slop of 16: a drag of (20, 10) counts as horizontal, while (20, 25) and (12,
     * 5) do not.
     */
    private boolean isScrollingHorizontal(float x1, float y1, float x2, float y2) {
        float dX = x2 - x1;
        return (Math.abs(dX) > mTouchSlop) && (Math.abs(dX) > Math.abs(y2 - y1));
    }
}
