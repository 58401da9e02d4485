/* Stand-in for BadgeView (q.rorbin:badgeview, not served): a red badge over its target that shows the count. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffe84a4a);
        background.setCornerRadius(dp(8));
        setBackground(background);
        int padding = (int) dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth((int) dp(16));
        setMinHeight((int) dp(16));
        setVisibility(GONE);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Puts the target in a FrameLayout, in its place, with the badge over it. */
    @Override
    public Badge bindTarget(View targetView) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            parent.removeView(targetView);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, badgeParams());
            parent.addView(container, index, params);
        }
        return this;
    }

    private FrameLayout.LayoutParams badgeParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins((int) offsetX, (int) offsetY, (int) offsetX, (int) offsetY);
        return params;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        setText(badgeNum > 99 ? "99+" : String.valueOf(badgeNum));
        // A negative count hides the badge in this stub, unlike the library, which shows a plain
        // dot for it.
        setVisibility(badgeNum > 0 ? VISIBLE : GONE);
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) setLayoutParams(badgeParams());
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        setTextSize(isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) setLayoutParams(badgeParams());
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        setElevation(showShadow ? dp(2) : 0);
        return this;
    }
}
