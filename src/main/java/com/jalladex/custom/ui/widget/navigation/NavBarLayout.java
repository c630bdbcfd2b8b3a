/*
 * A title bar with an optional back control. setHomeAsUp shows the back view and finishes the
 * given activity when it is tapped. setHomeBackListener shows the back view with the caller's own
 * click handler instead. reset returns the bar to an empty title with no back view.
 */
package com.jalladex.custom.ui.widget.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.R;

public class NavBarLayout extends FrameLayout implements View.OnClickListener {

    private final TextView backView;
    private final TextView titleView;
    /**
     * Set only by setHomeAsUp and cleared by reset; onClick finishes it.
     */
    private Activity homeActivity;

    public NavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_nav_bar, this);
        backView = findViewById(R.id.nav_bar_back);
        titleView = findViewById(R.id.nav_bar_title);
    }

    public void setNavBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setThemeColor(int color) {
        // Colours only the back view's text; the title has its own setter.
        backView.setTextColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void reset() {
        titleView.setText("");
        backView.setVisibility(GONE);
        // Dropping the listener and the activity leaves nothing to finish if the back view is
        // shown again later.
        backView.setOnClickListener(null);
        homeActivity = null;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setHomeAsUp(Activity activity) {
        homeActivity = activity;
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener(this);
    }

    public void setHomeBackListener(View.OnClickListener listener) {
        backView.setVisibility(VISIBLE);
        // This replaces the bar's own listener, so onClick is not reached and homeActivity is left
        // as it was.
        backView.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        homeActivity.finish();
    }
}
