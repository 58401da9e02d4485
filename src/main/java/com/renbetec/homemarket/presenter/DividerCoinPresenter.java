/*
 * Coin list presenter that adds a transparent spacing decoration on top of the base setup and
 * keeps the symbol ids as a set. Its loadData is empty. TransparentDivider leaves 10 dp above each
 * item and 10 dp below the last, and paints a 5 dp band under every item except the last.
 */
package com.renbetec.homemarket.presenter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ScreenUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DividerCoinPresenter extends BaseCoinPresenter {

  private Set<String> selectedSymbols;

  @Override public void onVisible(boolean visible) {
    super.onVisible(visible);
  }

  @Override public void attach(BaseCoreActivity activity, CoinView view) {
    super.attach(activity, view);
    // Added after the base class's divider decoration, so both decorations apply.
    getView().getRecyclerView()
        .addItemDecoration(new TransparentDivider(getRes().getDrawable(R.color.transparent)));
    // getSymbolIds() must not be null here, because Arrays.asList rejects a null array.
    selectedSymbols = new HashSet<>(Arrays.asList(getSymbolIds()));
  }

  @Override public void loadData() {
  }

  public static class TransparentDivider extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public TransparentDivider(Drawable divider) {
      this.divider = divider;
    }

    @Override public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      super.onDraw(canvas, parent, state);

      int left = parent.getPaddingLeft();
      int right = parent.getWidth() - parent.getPaddingRight();

      int childCount = parent.getChildCount();
      // Uses the adapter's item count, while getItemOffsets uses the layout state's count.
      final int itemCount = parent.getAdapter().getItemCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);
        final int adapterPosition = parent.getChildAdapterPosition(child);
        // Skips views that have no adapter position, and skips the last item, which gets no band.
        if (adapterPosition == RecyclerView.NO_POSITION) {
          continue;
        }
        if (adapterPosition == itemCount - 1) {
          continue;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        // The band starts below the child's bottom margin and is 5 dp tall; for example, a child
        // ending at 300 px with no margin on a 2x density screen gets a band from 300 to 310 px.
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + ScreenUtils.dpToPx(5f);

        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
      }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int adapterPosition = parent.getChildAdapterPosition(view);
      if (adapterPosition == RecyclerView.NO_POSITION) {
        return;
      }
      // Every item gets 10 dp above it; only the last adapter position also gets 10 dp below.
      if (adapterPosition < state.getItemCount() - 1) {
        outRect.set(0, ScreenUtils.dpToPx(10f), 0, 0);
      } else {
        outRect.set(0, ScreenUtils.dpToPx(10f), 0, ScreenUtils.dpToPx(10f));
      }
    }
  }
}
