/*
 * Supplies a different set of four welcome pages while keeping everything else from
 * AppWelcomeOldActivity: the layout, the background fades, the shadow transformer and the closing
 * button.
 */
package com.renbetec.activity;

import android.graphics.Color;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.welcome.handler.WelcomeItem;

import java.util.List;

public class AppWelcomeActivity extends AppWelcomeOldActivity {

    @Override
    protected void fillWelcomeItems(List<ViewHandlerNamed> welcomeItems) {
        // Only this first page sets shadowRes, the image that transformPage in the parent fades in
        // when the page settles.
        WelcomeItem item1 = new WelcomeItem();
        item1.imageRes = R.drawable.welcome_item_new1_img;
        item1.shadowRes = R.drawable.welcome_item1_img_shadow;
        item1.title = getString(R.string.welcome_item_title_more_curreny_type);
        item1.description = getString(R.string.welcome_item_desc_more_chance);
        item1.startColor = getResources().getColor(R.color.global_jump_btn_color);
        item1.endColor = getResources().getColor(R.color.global_jump_btn_color);


        WelcomeItem item2 = new WelcomeItem();
        item2.imageRes = R.drawable.welcome_item_old2_img;
        item2.title = getString(R.string.welcome_item_title_global_trade);
        item2.description = getString(R.string.welcome_item_desc_more_order);
        item2.startColor = Color.WHITE;
        item2.endColor = Color.WHITE;

        WelcomeItem item3 = new WelcomeItem();
        item3.imageRes = R.drawable.welcome_item_new3_img;
        item3.title = getString(R.string.welcome_item_title_account_safe);
        item3.description = getString(R.string.welcome_item_desc_safety);
        item3.startColor = Color.WHITE;
        item3.endColor = Color.WHITE;

        // The last page carries the button. With listener set to this, a tap reaches
        // onExperienceClick in BaseAppWelcomeActivity, which may open the main page and then
        // finishes.
        WelcomeItem item4 = new WelcomeItem();
        item4.imageRes = R.drawable.welcome_item_old4_img;
        item4.title = getString(R.string.welcome_item_title_change_theme);
        item4.description = getString(R.string.welcome_item_desc_new_theme);
        item4.startColor = Color.WHITE;
        item4.endColor = Color.WHITE;
        item4.showButton = true;
        item4.listener = this;
        item4.buttonText = getString(R.string.welcome_experience_now);
        item4.buttonTextColor = Color.WHITE;
        item4.buttonIcon = R.drawable.icon_arrow_white_right;

        // Clears the list first, so a repeat call does not duplicate pages. Keep the count at
        // four: onPageChange indexes the four-element dotImages array by page position.
        welcomeItems.clear();
        welcomeItems.add(item1);
        welcomeItems.add(item2);
        welcomeItems.add(item3);
        welcomeItems.add(item4);

    }
}
