/*
 * attachToActivity moves the activity's first content view inside this layout and puts this layout
 * in its place, so touches on the content pass through here first. The right menu view sits above
 * the content and stays GONE until openMenu shows it and scales the content by scaleValue;
 * closeMenu undoes both. While the menu is closed, both touch handlers feed each gesture to
 * swiped, which records the down point and opens the menu on a long enough leftward move. While it
 * is open, both handlers return false, so touches reach the children.
 */
package com.jalladex.custom.ui.widget.residemenu;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the activity's content; a swipe to the left that starts outside the ignored views opens
 * the right menu over it.
 */
public class ResideMenu extends FrameLayout {

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    /** Directions as openMenu and setSwipeDirectionDisable take them: 0 left menu, 1 right menu. */
    private final boolean[] swipeDisabled = new boolean[2];
    /**
     * A down event inside any of these views blocks the whole gesture from opening the menu; views
     * are matched by screen position.
     */
    private final List<View> ignoredViews = new ArrayList<View>();
    private View rightMenuView;
    private View content;
    private OnMenuListener menuListener;
    private boolean opened;
    /**
     * At 1 the content keeps its full size when the menu opens, until setScaleValue sets a smaller
     * factor such as 0.6.
     */
    private float scaleValue = 1f;
    private float downX;
    private float downY;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean swipeIgnored;

    public ResideMenu(Activity activity) {
        super(activity);
    }

    public void setRightMenuView(View view) {
        if (rightMenuView != null) {
            removeView(rightMenuView);
        }
        rightMenuView = view;
        // The new menu starts hidden, and any previous one was removed above, so at most one right
        // menu is in the layout.
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public void setBackgroundVisible(int visibility) {
        if (getBackground() != null) {
            // Fully opaque for VISIBLE, transparent for INVISIBLE or GONE; with no background this
            // does nothing.
            getBackground().setAlpha(visibility == VISIBLE ? 255 : 0);
        }
    }

    public void attachToActivity(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        content = root.getChildAt(0);
        root.removeView(content);
        // Index 0 puts the content beneath any menu view already added, so the menu draws on top.
        addView(content, 0);
        // This layout takes the content's place in the root and fills it.
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSwipeDirectionDisable(int direction) {
        // Index 1 stops swipes from opening the right menu; an index outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException.
        swipeDisabled[direction] = true;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Dereferences rightMenuView, content and menuListener, so setRightMenuView, attachToActivity
     * and setMenuListener must come first.
     */
    public void openMenu(int direction) {
        opened = true;
        setContentScale(scaleValue);
        rightMenuView.setVisibility(VISIBLE);
        menuListener.openMenu();
    }

    public void closeMenu() {
        opened = false;
        setContentScale(1f);
        rightMenuView.setVisibility(GONE);
        menuListener.closeMenu();
    }

    private void setContentScale(float scale) {
        content.setScaleX(scale);
        content.setScaleY(scale);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the gesture away from the child under the finger once a swipe
        // qualifies.
        return !opened && swiped(event);
    }

    /**
     * Takes the gestures no child takes, so that a swipe over plain content is seen too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !opened && (swiped(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    /**
     * dx is positive when the finger moves left. With a touch slop of 8px, the move must exceed
     * 24px leftward and also exceed the vertical drift from the down point.
     */
    private boolean swiped(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // A disabled right direction, or a down on an ignored view, marks the whole gesture as
            // ignored.
            swipeIgnored = swipeDisabled[1] || isOnIgnoredView(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !swipeIgnored) {
            float dx = downX - event.getX();
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3
                    && dx > Math.abs(event.getY() - downY)) {
                openMenu(1);
                return true;
            }
        }
        return false;
    }

    private boolean isOnIgnoredView(MotionEvent event) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            // Raw screen coordinates are compared with each view's visible rectangle on screen; a
            // view that is not visible returns false and blocks nothing.
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
