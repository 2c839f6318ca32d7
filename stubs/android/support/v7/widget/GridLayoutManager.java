// Stand-in for the support-library class, written for this project, with only the members the
// project calls. Items go in rows of spanCount equal-width columns.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class GridLayoutManager extends RecyclerView.LayoutManager
{
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount)
    {
        // Below one becomes one here; the real class throws IllegalArgumentException.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    void layoutItems(LinearLayout list, List<View> items)
    {
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++)
        {
            if (i % spanCount == 0)
            {
                row = new LinearLayout(list.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                // The weight sum keeps the empty cells of the last row.
                row.setWeightSum(spanCount);
                list.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View item = items.get(i);
            row.addView(item, itemParams(item, 0, 1f));
        }
    }
}
