/*
 * Supplies a fixed list of prebuilt page views to a ViewPager. Pages are never recreated; they are
 * only added to and removed from the container as the pager asks.
 */
package org.renvaren.app.android.scripture.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows each tab page's view as a page of the pager.
 */
public class TabPagerAdapter extends PagerAdapter
{
    private final List<TabPage> pages;

    public TabPagerAdapter(List<TabPage> pages)
    {
        this.pages = pages;
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = pages.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // This works because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
