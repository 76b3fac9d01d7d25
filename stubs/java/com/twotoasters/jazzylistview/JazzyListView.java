// Stand-in for the JazzyListView library (com.twotoasters.jazzylistview), which no registry here serves:
// a plain ListView that keeps the chosen transition effect; items scroll without the animation.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {
    private int transitionEffect;

    public JazzyListView(Context context) {
        super(context);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // As the library: the list is its own scroll listener and passes each call on to the one set
    // with setOnScrollListener, which is therefore not called at once.
    private OnScrollListener additional;
    {
        super.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(android.widget.AbsListView view, int state) {
                if (additional != null) additional.onScrollStateChanged(view, state);
            }

            public void onScroll(android.widget.AbsListView view, int first, int count, int total) {
                if (additional != null) additional.onScroll(view, first, count, total);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        additional = l;
    }

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }
}
