package org.renvaren.app.android.scripture.adapters;

import android.view.View;

/**
 * A page of a tabbed pager: its view and the icon of its tab.
 */
public class TabPage
{
    private final View view;
    /**
     * Stays 0 until setIconId is called; the view is fixed at construction.
     */
    private int iconId;

    public TabPage(View view)
    {
        this.view = view;
    }

    public View getView()
    {
        return view;
    }

    public int getIconId()
    {
        return iconId;
    }

    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }
}
