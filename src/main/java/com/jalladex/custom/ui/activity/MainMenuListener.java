/*
 * Reacts to the side menu opening and closing by toggling the selected state of the nav bar's
 * right icon. When the menu opens, it also refreshes the cache folder size shown in the menu.
 */
package com.jalladex.custom.ui.activity;

import android.widget.TextView;

import com.jalladex.custom.ui.widget.SideMenuView;
import com.jalladex.custom.ui.widget.residemenu.ResideMenu;

import res.R;

class MainMenuListener implements ResideMenu.OnMenuListener {
    final MainActivity activity;

    MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openMenu() {
        activity.findViewById(R.id.main_nav_right_icon).setSelected(true);
        // Images cached since the menu was built have grown the cache folder.
        TextView sizeText = activity.findViewById(R.id.side_menu_clear_size_text);
        // The size text may be missing from the menu layout, so it is only updated when it is
        // found.
        if (sizeText != null) {
            sizeText.setText(SideMenuView.getPathSizeText(activity.getCacheDir().getAbsolutePath()));
        }
    }

    @Override
    public void closeMenu() {
        activity.findViewById(R.id.main_nav_right_icon).setSelected(false);
    }
}
