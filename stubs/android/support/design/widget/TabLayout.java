// Stand-in for the support-library class, written for this project, with only the members the
// project calls. A row of icon tabs for a ViewPager.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView
{
    public static final int MODE_SCROLLABLE = 0;

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private boolean scrollable;
    private Tab selected;
    private ViewPager pager;

    public TabLayout(Context context)
    {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        indicatorHeight = dp(2);
    }

    public void setTabMode(int mode)
    {
        scrollable = mode == MODE_SCROLLABLE;
        for (Tab tab : tabs)
        {
            tab.view.setLayoutParams(tabParams());
        }
    }

    public void setSelectedTabIndicatorHeight(int height)
    {
        indicatorHeight = height;
        invalidate();
    }

    public void setSelectedTabIndicatorColor(int color)
    {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Unlike the support library, which gives each tab the adapter's page title as its text, this
     * stub makes every tab an ImageView that can show only an icon.
     */
    public void setupWithViewPager(ViewPager viewPager)
    {
        pager = viewPager;
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        if (viewPager == null)
        {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            Tab tab = new Tab(this, i);
            tabs.add(tab);
            strip.addView(tab.view, tabParams());
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if (getTabAt(position) != selected)
                {
                    select(position);
                }
            }
        });
        if (count > 0)
        {
            select(getTabAt(viewPager.getCurrentItem()) != null ? viewPager.getCurrentItem() : 0);
        }
    }

    public int getTabCount()
    {
        return tabs.size();
    }

    public Tab getTabAt(int index)
    {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener)
    {
        listeners.add(listener);
    }

    private void onTabClicked(int position)
    {
        Tab before = selected;
        if (pager != null)
        {
            pager.setCurrentItem(position);
        }
        // The pager reports only real page changes, and maybe not at once.
        if (selected == before)
        {
            select(position);
        }
    }

    private void select(int position)
    {
        Tab tab = getTabAt(position);
        List<OnTabSelectedListener> current = new ArrayList<>(listeners);
        if (tab == selected)
        {
            for (OnTabSelectedListener listener : current)
            {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        invalidate();
        if (old != null)
        {
            for (OnTabSelectedListener listener : current)
            {
                listener.onTabUnselected(old);
            }
        }
        for (OnTabSelectedListener listener : current)
        {
            listener.onTabSelected(tab);
        }
    }

    private LinearLayout.LayoutParams tabParams()
    {
        return scrollable
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }

    private int dp(int value)
    {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // Draws the indicator bar along the bottom of the selected tab, over the tabs.
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (selected != null && indicatorHeight > 0)
        {
            View view = selected.view;
            int left = strip.getLeft() + view.getLeft();
            int bottom = strip.getTop() + view.getBottom();
            canvas.drawRect(left, bottom - indicatorHeight, left + view.getWidth(), bottom, indicatorPaint);
        }
    }

    public interface OnTabSelectedListener
    {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static final class Tab
    {
        private final ImageView view;
        private Drawable icon;

        private Tab(final TabLayout parent, final int position)
        {
            view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setPadding(parent.dp(16), parent.dp(12), parent.dp(16), parent.dp(12));
            view.setMinimumHeight(parent.dp(48));
            view.setOnClickListener(v -> parent.onTabClicked(position));
        }

        public Tab setIcon(int resId)
        {
            icon = ResourcesCompat.getDrawable(view.getResources(), resId, null);
            if (icon != null)
            {
                icon = icon.mutate();
            }
            // The ImageView becomes the drawable's callback, so later colour filters redraw it.
            view.setImageDrawable(icon);
            return this;
        }

        public Drawable getIcon()
        {
            return icon;
        }
    }
}
