/*
 * Runs a four-page welcome pager that fades background images as the user pages and fades in a
 * shadow image on the settled page. createHintView registers this activity as the hint view's
 * callback, so page changes arrive at onPageChange. That method changes one background image's
 * alpha per move and records the page in currentPage. As the pager's transformer, transformPage
 * shows the shadow image only on the page at position 0.
 */
package com.renbetec.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.view.WelcomeOldAnimHintView;
import com.renbetec.view.rollviewpager.hintview.AnimHintView;
import com.renbetec.view.rollviewpager.hintview.HintView;
import com.renbetec.welcome.handler.WelcomeItem;

import java.util.List;
import java.util.Locale;

public class AppWelcomeOldActivity extends BaseAppWelcomeActivity implements ViewPager.PageTransformer,
        AnimHintView.Callback {

    /**
     * Index of the last page reported to onPageChange; it starts at 0, the first page.
     */
    private int currentPage;

    /**
     * Four background images, one per welcome page, indexed by page position. The page list must
     * not exceed this length.
     */
    private ImageView[] dotImages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome_old;
    }

    @Override
    protected HintView createHintView() {
        WelcomeOldAnimHintView hintView = new WelcomeOldAnimHintView(this);
        // Without this callback, onPageChange is never called and the backgrounds stay as the
        // layout sets them.
        hintView.setCallback(this);

        return hintView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        hideStatusBarView();

        dotImages = new ImageView[] {
                (ImageView) viewFinder.findView(R.id.welcome_old_bg1),
                (ImageView) viewFinder.findView(R.id.welcome_old_bg2),
                (ImageView) viewFinder.findView(R.id.welcome_old_bg3),
                (ImageView) viewFinder.findView(R.id.welcome_old_bg4)
        };

        // Passing true as the first argument makes ViewPager draw pages in reverse order. This
        // activity also becomes the page transformer.
        viewPager.getViewPager().setPageTransformer(true, this);
    }

    @Override
    protected void fillWelcomeItems(List<ViewHandlerNamed> welcomeItems) {
        WelcomeItem item1 = new WelcomeItem();
        item1.imageRes = R.drawable.welcome_item_old1_img;
        item1.shadowRes = R.drawable.welcome_item1_img_shadow;
        item1.title = getString(R.string.index_hadax_title);
        item1.description = getString(R.string.index_hadax_sub_title);
        item1.startColor = getResources().getColor(R.color.global_jump_btn_color);
        item1.endColor = getResources().getColor(R.color.global_jump_btn_color);

        WelcomeItem item2 = new WelcomeItem();
        item2.imageRes = R.drawable.welcome_item_old2_img;
        item2.title = getString(R.string.welcome_item_title_global_trade);
        item2.description = getString(R.string.welcome_item_desc_more_chance);
        item2.startColor = Color.WHITE;
        item2.endColor = Color.WHITE;

        WelcomeItem item3 = new WelcomeItem();
        item3.imageRes = R.drawable.welcome_item_old3_img;
        item3.title = getString(R.string.account_item_invite_return);
        // The rate string from resources is formatted with the literal "30%" as its argument,
        // under Locale.US whatever the app language is, then appended to the tip text.
        item3.description = getString(R.string.invite_return_invite_tip) +
                String.format(Locale.US, getString(R.string.invite_return_invite_rate), "30%");
        item3.startColor = Color.WHITE;
        item3.endColor = Color.WHITE;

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

        welcomeItems.clear();
        welcomeItems.add(item1);
        welcomeItems.add(item2);
        welcomeItems.add(item3);
        welcomeItems.add(item4);

    }

    /**
     * Moving forward fades in the new page's image; moving back fades out the image of the page
     * being left. For example, going from 0 to 1 brings bg2 to alpha 1, and going back from 1 to 0
     * takes bg2 to alpha 0. A jump from 0 to 3 fades in only bg4.
     */
    @Override public void onPageChange(int pos) {
        if (pos > currentPage) {
            dotImages[pos].animate().alpha(1f);
        } else {
            dotImages[currentPage].animate().alpha(0f);
        }

        currentPage = pos;
    }

    /**
     * The pager calls this for each page on every scroll step. A position of exactly 0 means the
     * page is centred: its shadow is shown and faded from alpha 0 to 1 over 250 ms with
     * deceleration. At any other position the shadow is GONE. Pages whose view has no shadow image
     * return early.
     */
    @Override public void transformPage(View view, float position) {
        View iv = view.findViewById(R.id.welcome_item_img_shadow);
        if (iv == null)
            return;

        if (position == 0) {
            iv.setVisibility(View.VISIBLE);
            ObjectAnimator anim =
                    ObjectAnimator.ofFloat(iv, View.ALPHA, 0, 1)
                            .setDuration(250);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } else {
            iv.setVisibility(View.GONE);
        }
    }
}
