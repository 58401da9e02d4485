/*
 * Shows a chain of tap-to-dismiss coach-mark overlays with ShowcaseView. Each guide highlights a
 * target view, adds its own layouts and images around the highlighted anchor, hides the default
 * button and blocks all touches, so the first touch dismisses it. Dismissing the first guide opens
 * the second on the first RecyclerView row, and dismissing the second opens the third; the fourth
 * guide runs on its own. Static pending flags shared by every caller stop a guide from being
 * stacked while it is already scheduled or on screen.
 */
package com.renbetec.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renbetec.R;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.view.RectangleShowcaseView;
import com.renbetec.view.showcaseview.ShowcaseView;
import com.renbetec.view.showcaseview.SimpleShowcaseEventListener;
import com.renbetec.view.showcaseview.targets.ViewTarget;

public class OtcGuideShowcase {
    private static long guideId1 = 11;
    private static long guideId2 = 12;
    /**
     * Passed to singleShot by showFirstGuide.
     */
    private static long guideId3 = 13;
    /**
     * Passed to singleShot by showFourthGuide.
     */
    private static long guideId4 = 14;
    private static long guideId5 = 15;
    private static long guideId6 = 16;
    /**
     * Each flag is set when its guide is scheduled or built and cleared only from that guide's
     * touch handler; while it is true, further calls for that guide do nothing.
     */
    private static boolean guide1Pending = false;
    private static boolean guide2Pending = false;
    private static boolean guide3Pending = false;
    private static boolean guide4Pending = false;

    private static boolean isNonChinese() {
        return !LocaleManager.getInstance().isChinese();
    }

    /**
     * Sets the flag at once but builds the overlay 50 ms later through the target's message queue,
     * so calls made during that delay are ignored too.
     */
    public static void showFirstGuide(Activity activity, View target, RecyclerView recyclerView) {
        if (!guide1Pending) {
            guide1Pending = true;
            target.postDelayed(() -> {
                // Registered as single-shot under guideId3 and drawn as a rectangle around the
                // target.
                ShowcaseView showcaseView = new ShowcaseView.Builder(activity).setTarget(new ViewTarget(target)).singleShot(guideId3).blockAllTouches().setShowcaseDrawer(new RectangleShowcaseView(target)).build();
                // The listener receives the overlay parent and the anchor's layout id and
                // geometry; rule 14 is RelativeLayout.CENTER_HORIZONTAL, rule 3 is BELOW, and -2
                // is WRAP_CONTENT.
                showcaseView.setOnAddCustomViewListener((parent, anchorLayoutId, anchorX, anchorY, anchorWidth, anchorHeight) -> {
                    View topView = View.inflate(parent.getContext(), R.layout.layout_otc_one_showcase, null);
                    RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-2, -2);
                    topParams.addRule(14);
                    topParams.addRule(3, anchorLayoutId);
                    parent.addView(topView, topParams);

                    ImageView arrow = new ImageView(parent.getContext());
                    arrow.setBackgroundResource(R.drawable.otc_guide_doc_down);
                    // The down-arrow is 60 dp tall and, like the text layout, is centered
                    // horizontally below the anchor.
                    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(-2, ScreenUtils.dpToPx(60.0F));
                    arrowParams.addRule(14);
                    arrowParams.addRule(3, anchorLayoutId);
                    parent.addView(arrow, arrowParams);
                    // Passing parent as root attaches the bottom layout directly to the overlay.
                    View.inflate(parent.getContext(), R.layout.layout_otc_one_bottom_showcase, parent);
                });
                showcaseView.hideButton();
                showcaseView.setOnShowcaseEventListener(new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                        // Any touch on the blocked overlay hides it, frees the flag and chains to
                        // the second guide with the same RecyclerView.
                        super.onShowcaseViewTouchBlocked(motionEvent);
                        showcaseView.hide();
                        guide1Pending = false;
                        showSecondGuide(activity, recyclerView);
                    }
                });
            }, 50L);
        }
    }

    /**
     * Needs a non-null RecyclerView with a bound holder at adapter position 0. Otherwise it
     * returns without setting the flag, and the chain stops there. This guide is not single-shot.
     */
    public static void showSecondGuide(Activity activity, RecyclerView recyclerView) {
        if (!guide2Pending && recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder != null && viewHolder.itemView != null) {
                guide2Pending = true;
                // Highlights the parent of the row's merchantDealNum view instead of the whole
                // row.
                View target = (View) viewHolder.itemView.findViewById(R.id.merchantDealNum).getParent();
                ShowcaseView showcaseView = new ShowcaseView.Builder(activity).setTarget(new ViewTarget(target)).blockAllTouches().setShowcaseDrawer(new RectangleShowcaseView(target, 20, 20, 20, 20)).build();
                showcaseView.setOnAddCustomViewListener((parent, anchorLayoutId, anchorX, anchorY, anchorWidth, anchorHeight) -> {
                    View topView = View.inflate(parent.getContext(), R.layout.layout_otc_two_showcase, null);
                    RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-2, -2);
                    topParams.addRule(14);
                    topParams.addRule(3, anchorLayoutId);
                    parent.addView(topView, topParams);

                    ImageView image = new ImageView(parent.getContext());
                    image.setImageResource(R.drawable.otc_guide2);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(100.0F), ScreenUtils.dpToPx(120.0F));
                    // Places the image so its right edge sits 20 px left of anchorX and its
                    // vertical center 30 px below anchorY. For example, if dpToPx(100) is 300 and
                    // dpToPx(120) is 360, then anchorX 500 and anchorY 800 give a left margin of
                    // 180 and a top margin of 650.
                    imageParams.setMargins((anchorX - ScreenUtils.dpToPx(100.0F)) - 20, (anchorY - (ScreenUtils.dpToPx(120.0F) / 2)) + 30, 0, 0);
                    parent.addView(image, imageParams);
                    View.inflate(parent.getContext(), R.layout.layout_otc_two_bottom_showcase, parent);
                });
                showcaseView.hideButton();
                showcaseView.setOnShowcaseEventListener(new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                        super.onShowcaseViewTouchBlocked(motionEvent);
                        showcaseView.hide();
                        guide2Pending = false;
                        showThirdGuide(activity, recyclerView);
                    }
                });
            }
        }
    }

    /**
     * Highlights the whole item view of the row at adapter position 0, and relies on that holder
     * still being bound as it was when showSecondGuide checked it.
     */
    public static void showThirdGuide(Activity activity, RecyclerView recyclerView) {
        if (!guide3Pending) {
            guide3Pending = true;
            View target = recyclerView.findViewHolderForAdapterPosition(0).itemView;
            ShowcaseView showcaseView = new ShowcaseView.Builder(activity).setTarget(new ViewTarget(target)).blockAllTouches().setShowcaseDrawer(new RectangleShowcaseView(target)).build();
            showcaseView.setOnAddCustomViewListener((parent, anchorLayoutId, anchorX, anchorY, anchorWidth, anchorHeight) -> {
                View topView = View.inflate(parent.getContext(), R.layout.layout_otc_three_showcase, null);
                RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-2, -2);
                topParams.addRule(14);
                topParams.addRule(3, anchorLayoutId);
                parent.addView(topView, topParams);

                ImageView image = new ImageView(parent.getContext());
                image.setImageResource(R.drawable.otc_guide3);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(77.0F), ScreenUtils.dpToPx(57.0F));
                // Rule 11 is ALIGN_PARENT_RIGHT; with a top margin of anchorY minus its 57 dp
                // height, the image's bottom edge meets anchorY, 30 dp from the right.
                imageParams.addRule(11);
                imageParams.setMargins(0, anchorY - ScreenUtils.dpToPx(57.0F), ScreenUtils.dpToPx(30.0F), 0);
                parent.addView(image, imageParams);

                ImageView arrow = new ImageView(parent.getContext());
                arrow.setBackgroundResource(R.drawable.otc_guide_doc_down);
                RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(-2, ScreenUtils.dpToPx(40.0F));
                arrowParams.addRule(14);
                arrowParams.addRule(3, anchorLayoutId);
                parent.addView(arrow, arrowParams);
                View.inflate(parent.getContext(), R.layout.layout_otc_three_bottom_showcase, parent);
            });
            showcaseView.hideButton();
            showcaseView.setOnShowcaseEventListener(new SimpleShowcaseEventListener() {
                @Override
                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                    // This is the last guide of the chain, so dismissing only hides it and frees
                    // the flag.
                    super.onShowcaseViewTouchBlocked(motionEvent);
                    showcaseView.hide();
                    guide3Pending = false;
                }
            });
        }
    }

    /**
     * The double negative means this guide runs only when the locale is Chinese. It is single-shot
     * under guideId4 and is deferred 50 ms like the first guide.
     */
    public static void showFourthGuide(Activity activity, View target) {
        if (!isNonChinese() && !guide4Pending) {
            guide4Pending = true;
            target.postDelayed(() -> {
                ShowcaseView showcaseView = new ShowcaseView.Builder(activity).setTarget(new ViewTarget(target)).blockAllTouches().setShowcaseDrawer(new RectangleShowcaseView(target)).singleShot(guideId4).build();
                showcaseView.setOnAddCustomViewListener((parent, anchorLayoutId, anchorX, anchorY, anchorWidth, anchorHeight) -> {
                    View topView = View.inflate(parent.getContext(), R.layout.layout_otc_order_above_showcase, null);
                    RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-2, -2);
                    topParams.addRule(14);
                    // The text layout's top sits 110 dp above anchorY, and the 40 dp up-arrow's
                    // top sits 40 dp above anchorY, so the arrow ends at the anchor.
                    topParams.setMargins(0, anchorY - ScreenUtils.dpToPx(110.0F), 0, 0);
                    parent.addView(topView, topParams);

                    ImageView arrow = new ImageView(parent.getContext());
                    arrow.setBackgroundResource(R.drawable.otc_guide_doc_up);
                    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(-2, ScreenUtils.dpToPx(40.0F));
                    arrowParams.addRule(14);
                    arrowParams.setMargins(0, anchorY - ScreenUtils.dpToPx(40.0F), 0, 0);
                    parent.addView(arrow, arrowParams);
                });
                showcaseView.hideButton();
                showcaseView.setOnShowcaseEventListener(new SimpleShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                        super.onShowcaseViewTouchBlocked(motionEvent);
                        showcaseView.hide();
                        guide4Pending = false;
                    }
                });
            }, 50L);
        }
    }
}
