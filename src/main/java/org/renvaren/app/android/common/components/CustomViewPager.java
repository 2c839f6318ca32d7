package org.renvaren.app.android.common.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can be kept from being swiped, so touches reach the controls on them.
 */
public class CustomViewPager extends ViewPager
{
    private boolean swipeable = true;

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setSwipeable(boolean swipeable)
    {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When not swipeable, touches are never intercepted, so the child views get every one of
        // them.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that reach the pager itself are refused rather than turning the page.
        return swipeable && super.onTouchEvent(event);
    }
}
