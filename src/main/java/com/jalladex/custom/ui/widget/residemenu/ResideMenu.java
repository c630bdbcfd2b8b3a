package com.jalladex.custom.ui.widget.residemenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ResideMenu extends FrameLayout {

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private View rightMenuView;
    private OnMenuListener menuListener;
    private boolean opened;

    public ResideMenu(Activity activity) {
        super(activity);
        setVisibility(GONE);
        setClickable(true);
    }

    public void setRightMenuView(View view) {
        if (rightMenuView != null) {
            removeView(rightMenuView);
        }
        rightMenuView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public void setBackgroundVisible(int visibility) {
        if (getBackground() != null) {
            getBackground().setAlpha(visibility == VISIBLE ? 255 : 0);
        }
    }

    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addIgnoredView(View view) {
    }

    public void removeIgnoredView(View view) {
    }

    public void setScaleValue(float scaleValue) {
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSwipeDirectionDisable(int direction) {
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        opened = true;
        setVisibility(VISIBLE);
        bringToFront();
        menuListener.openMenu();
    }

    public void closeMenu() {
        opened = false;
        setVisibility(GONE);
        menuListener.closeMenu();
    }
}
