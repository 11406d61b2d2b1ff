package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the BottomBar library, which no registry serves at a version with this API: a
 * horizontal bar whose tabs are the child views the layout declares in it. Tapping a tab selects
 * it and tells the listener its id; setDefaultTab selects a tab without telling.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    select(tab.getId());
                    // This fires on every tap, even of the tab already selected. The real bar
                    // sends such a repeat tap to its OnTabReselectListener instead.
                    if (listener != null)
                        listener.onTabSelected(tab.getId());
                }
            });
        }
    }

    public void setDefaultTab(int tabId) {
        select(tabId);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void select(int tabId) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
    }
}
