// Stand-in for the support-library class, written for this project, with only the members the
// project calls. Items go one under another, full width.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager
{
    public LinearLayoutManager(Context context)
    {
    }

    @Override
    void layoutItems(LinearLayout list, List<View> items)
    {
        for (View item : items)
        {
            // The width is forced to the full list; the real class keeps the item's own width.
            list.addView(item, itemParams(item, ViewGroup.LayoutParams.MATCH_PARENT, 0f));
        }
    }
}
