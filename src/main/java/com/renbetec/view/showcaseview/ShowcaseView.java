/*
 * The Builder creates the overlay and, in build, attaches it over the activity's whole window
 * unless its single-shot id is already recorded in private preferences. Each frame dims the
 * overlay, lets the drawer clear the target's shape with a CLEAR paint and then draws the
 * children, so the OK button and any custom views stay visible. Touches either all stop here or
 * fall through to the screen below, and hide detaches the overlay and tells the listener. Target
 * bounds come in screen coordinates and are shifted into the overlay's own coordinates before use.
 */
package com.renbetec.view.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renbetec.R;
import com.renbetec.view.showcaseview.targets.ViewTarget;

/**
 * A guide overlay over the whole screen: it dims everything but the target, which the drawer cuts
 * out, and has an OK button that closes it. With blockAllTouches the screen below gets no touches;
 * each one is reported to the listener instead. A single-shot overlay shows once per id, ever.
 * Screens add their own hint views around the target through setOnAddCustomViewListener, which
 * gets an invisible view covering the target to place them against.
 */
public class ShowcaseView extends RelativeLayout {

    /**
     * Receives this overlay and the id of the invisible anchor view, so RelativeLayout rules such
     * as below or left-of can place hint views against the target. The coordinates are the
     * anchor's left, top, width and height inside the overlay.
     */
    public interface OnAddCustomViewListener {
        void onAddCustomView(RelativeLayout parent, int anchorLayoutId, int anchorX, int anchorY, int anchorWidth, int anchorHeight);
    }

    private static final String PREFS = "showcase_internal";

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Button button;
    private ViewTarget target;
    private ShowcaseDrawer drawer;
    private boolean blockAllTouches;
    /**
     * A negative value means the overlay is not single-shot.
     */
    private long shotId = -1;
    private OnShowcaseEventListener listener;

    private ShowcaseView(Context context) {
        super(context);
        setId(R.id.showcase_view);
        setWillNotDraw(false);
        // The software layer gives the overlay its own bitmap, so the CLEAR paint erases the dim
        // only in that bitmap and the screen below shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(v -> hide());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(button, params);
    }

    public static class Builder {

        private final Activity activity;
        private final ShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new ShowcaseView(activity);
        }

        public Builder setTarget(ViewTarget target) {
            view.target = target;
            return this;
        }

        public Builder setShowcaseDrawer(ShowcaseDrawer drawer) {
            view.drawer = drawer;
            return this;
        }

        public Builder blockAllTouches() {
            view.blockAllTouches = true;
            return this;
        }

        public Builder singleShot(long id) {
            view.shotId = id;
            return this;
        }

        /** Shows the overlay unless it is single-shot and was shown before. */
        public ShowcaseView build() {
            // The flag is written as soon as the overlay is first shown. A later build with the
            // same id returns a view that is never attached, so isShowing reports false for it.
            if (view.shotId < 0 || !view.prefs().getBoolean("hasShot" + view.shotId, false)) {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (view.shotId >= 0) {
                    view.prefs().edit().putBoolean("hasShot" + view.shotId, true).apply();
                }
            }
            return view;
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
        // build has already attached the overlay before a listener can be set, so the show event
        // is delivered here, at once, when the overlay is showing.
        if (isShowing()) {
            listener.onShowcaseViewShow(this);
        }
    }

    public void setOnAddCustomViewListener(OnAddCustomViewListener addListener) {
        // Without a target nothing is added and the listener is never called.
        if (target == null) {
            return;
        }
        // Bounds are read once, at call time. The anchor does not follow the target if it moves
        // later, and a target not yet laid out has zero size.
        Rect bounds = targetBounds();
        View anchor = new View(getContext());
        anchor.setId(View.generateViewId());
        anchor.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(bounds.width(), bounds.height());
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        addView(anchor, params);
        addListener.onAddCustomView(this, anchor.getId(), bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public void hide() {
        // Detaching only when attached makes a second hide do nothing, so the listener hears one
        // hide per showing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) {
                listener.onShowcaseViewHide(this);
            }
        }
    }

    /** The target's bounds relative to this overlay. */
    private Rect targetBounds() {
        Rect bounds = target.getBounds();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // A target at screen position (100, 400), inside an overlay whose top-left corner sits at
        // (0, 60) on screen, ends up at (100, 340).
        bounds.offset(-location[0], -location[1]);
        return bounds;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Black at alpha 190 of 255 dims everything, including the area the drawer then clears.
        canvas.drawColor(Color.argb(190, 0, 0, 0));
        if (target != null && drawer != null) {
            drawer.drawShowcase(canvas, targetBounds(), clearPaint);
        }
        // Children are drawn last so the cleared hole never erases the button or the custom views.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the whole gesture away from the views below; the listener
        // hears one call per tap, on its up event.
        if (blockAllTouches) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onShowcaseViewTouchBlocked(event);
            }
            return true;
        }
        // Returning false lets the window's other views under the touch receive it.
        return false;
    }
}
