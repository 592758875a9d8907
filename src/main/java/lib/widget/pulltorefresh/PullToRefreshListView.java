/*
 * Adds pull-to-refresh to a ListView built from the widget's XML attributes. Before any adapter is
 * set, the ListView gets one blank header row that cannot be selected.
 */
package lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // One empty header row: item positions start at 1.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }
}
