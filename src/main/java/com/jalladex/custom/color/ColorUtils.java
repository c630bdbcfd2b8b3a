/*
 * Holds the app's palette and builds styled backgrounds from it. Colours live in one indexed
 * table, and the helpers make state-dependent drawables for buttons, list items, inputs and tags.
 * Every background comes from one rounded-rectangle builder with an optional 2 px border. Most
 * helpers are static, while createStateList and getDeleteIcon are called through the single
 * INSTANCE.
 */
package com.jalladex.custom.color;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ColorUtils {

    /**
     * Valid indices run from 0 to 17; getColor outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] PALETTE = {
            0xFFE8463C, // 0 主题红（导航栏）
            0xFFF2F2F2, // 1 页面背景
            0xFFFFFFFF, // 2 面板白
            0xFF333333, // 3 深色
            0xFFC9372E, // 4 主题红（按下）
            0xFFCCCCCC, // 5 不可用
            0xFFE0E0E0, // 6 分割线
            0xFFFF8C00, // 7 警告橙
            0xFFEEEEEE, // 8 列表项按下
            0xFF666666, // 9 次要文字
            0xFFFFF1F0, // 10 浅红
            0xFFBBBBBB, // 11 边框灰
            0xFFFF3B30, // 12 高亮/价格红
            0xFFFFFFFF, // 13 标签文字白
            0xFF999999, // 14 提示灰
            0xFFFFFFFF, // 15 主题上的白字
            0xFFE8463C, // 16 主题文字
            0xFF222222  // 17 列表标题
    };

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    /**
     * A negated attribute matches when the view is disabled.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    /**
     * The empty set matches every state, so it must be added last.
     */
    private static final int[] NORMAL = {};

    private static final ColorUtils INSTANCE = new ColorUtils();

    public static ColorUtils getInstance() {
        return INSTANCE;
    }

    public static int getColor(int index) {
        return PALETTE[index];
    }

    public static int getTextColor() {
        return PALETTE[3];
    }

    public static int getWarningColor() {
        return PALETTE[7];
    }

    public static void setButtonStyle(View view) {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the order is disabled, then
        // pressed, then the catch-all normal.
        background.addState(DISABLED, rounded(PALETTE[5], 0));
        background.addState(PRESSED, rounded(PALETTE[4], 0));
        background.addState(NORMAL, rounded(PALETTE[0], 0));
        view.setBackgroundDrawable(background);
        // Only text views get the white-on-theme text colour; other views keep just the
        // background.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(PALETTE[15]);
        }
    }

    public static void setDividerColor(View view) {
        view.setBackgroundColor(PALETTE[6]);
    }

    public static void setTagBackground(View view) {
        // A fill of 0 is transparent, which leaves only the grey border.
        view.setBackgroundDrawable(rounded(0, PALETTE[11]));
    }

    public static void applyStyle(View view) {
        // EditText is a TextView, so it is excluded here to get the input look instead of the
        // button look.
        if (view instanceof TextView && !(view instanceof EditText)) {
            setButtonStyle(view);
        } else {
            styleInput(view);
        }
    }

    public static void applySecondaryStyle(View view) {
        view.setBackgroundDrawable(rounded(PALETTE[10], PALETTE[0]));
    }

    public static void setItemBackground(View view) {
        StateListDrawable background = new StateListDrawable();
        background.addState(PRESSED, new ColorDrawable(PALETTE[8]));
        background.addState(NORMAL, new ColorDrawable(PALETTE[2]));
        view.setBackgroundDrawable(background);
    }

    public static void styleSmallButton(TextView view) {
        StateListDrawable background = new StateListDrawable();
        background.addState(PRESSED, rounded(PALETTE[10], PALETTE[0]));
        background.addState(NORMAL, rounded(PALETTE[2], PALETTE[0]));
        view.setBackgroundDrawable(background);
        view.setTextColor(PALETTE[16]);
    }

    public static void styleInput(View view) {
        view.setBackgroundDrawable(rounded(PALETTE[2], PALETTE[6]));
    }

    public ColorStateList createStateList(int normal, int pressed) {
        // Pressed comes first for the same first-match reason as the drawables.
        return new ColorStateList(new int[][]{PRESSED, NORMAL}, new int[]{pressed, normal});
    }

    public Drawable getDeleteIcon() {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(PALETTE[14]);
        // The intrinsic size is in pixels.
        icon.setSize(36, 36);
        return icon;
    }

    private static GradientDrawable rounded(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        // A stroke colour of 0 means no border, which gives buttons a plain filled shape.
        if (strokeColor != 0) {
            drawable.setStroke(2, strokeColor);
        }
        drawable.setCornerRadius(8);
        return drawable;
    }
}
