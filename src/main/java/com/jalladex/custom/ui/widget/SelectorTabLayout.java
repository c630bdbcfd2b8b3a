/*
 * A horizontal row of equal-width text tabs with one highlighted at a time. setTitles rebuilds the
 * row and highlights the first tab. A tap restyles the tabs through select and then reports the
 * index to the listener, while a direct call to select only restyles.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorUtils;

import util.ScreenUtils;

public class SelectorTabLayout extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        void onTabSelected(int position);
    }

    private Listener listener;

    public SelectorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(int[] resIds) {
        removeAllViews();
        // 12dp of vertical padding, converted to pixels for this screen.
        int padding = ScreenUtils.dp2px(getContext(), 12);
        for (int i = 0; i < resIds.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(resIds[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            // The index is stored as the tag so that onClick can read the tab's position back.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly, so three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Highlights tab 0 without notifying the listener.
        select(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A position outside 0 to childCount-1 leaves every tab unselected.
     */
    public void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? ColorUtils.getColor(15) : ColorUtils.getTextColor());
            tab.setBackgroundColor(selected ? ColorUtils.getColor(0) : ColorUtils.getColor(2));
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        select(position);
        // The listener is told after the restyle, so the new highlight is already in place when it
        // runs.
        listener.onTabSelected(position);
    }
}
