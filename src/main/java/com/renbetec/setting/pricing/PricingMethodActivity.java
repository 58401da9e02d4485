/*
 * Lists the pricing methods and lets the user pick one. The current type is read from
 * CurrencyPricing on creation and kept in selectedMethod. Each row asks isSelected and getTitle
 * using its own key. Choosing a row saves the new type, redraws the list so the mark moves, and
 * closes the screen shortly afterwards.
 */
package com.renbetec.setting.pricing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renbetec.R;
import com.renbetec.app.CommonListActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.setting.pricing.model.PricingMethodItem;

import java.util.List;

public class PricingMethodActivity extends CommonListActivity implements PricingMethodItem.PricingMethodListener {
    private int selectedMethod;

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, PricingMethodActivity.class);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedMethod = CurrencyPricing.getPricingMethodType();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.setting_pricing_method);
    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> items) {
        // Keys are pricing method types, listed in display order
        items.add(new PricingMethodItem(1, this));
        // Type 1 is listed before type 0, and types 2 to 12 follow in ascending order, giving
        // thirteen rows in all.
        items.add(new PricingMethodItem(0, this));
        items.add(new PricingMethodItem(2, this));
        items.add(new PricingMethodItem(3, this));
        items.add(new PricingMethodItem(4, this));
        items.add(new PricingMethodItem(5, this));
        items.add(new PricingMethodItem(6, this));
        items.add(new PricingMethodItem(7, this));
        items.add(new PricingMethodItem(8, this));
        items.add(new PricingMethodItem(9, this));
        items.add(new PricingMethodItem(10, this));
        items.add(new PricingMethodItem(11, this));
        items.add(new PricingMethodItem(12, this));

        return items;
    }

    @Override
    public void onSelect(int method) {
        selectedMethod = method;
        // The choice is saved immediately, so it persists even though the screen closes next.
        CurrencyPricing.savePricingMethodType(selectedMethod);
        refreshAdapter();
        // The 250 ms delay lets the redrawn mark appear before finish runs.
        recyclerView.postDelayed(() -> finish(), 250);
    }

    @Override
    public boolean isSelected(int key) {
        // Exactly one row matches, unless the stored type falls outside 0 to 12, in which case no
        // row is marked.
        return key == selectedMethod;
    }

    @Override
    public String getTitle(int key) {
        return CurrencyPricing.getPricingMethodLabel(getApplicationContext(), key, true);
    }

    @Override
    protected boolean hasBottomButton() {
        // This screen has no bottom button, so its text is null and its click handler does
        // nothing.
        return false;
    }

    @Override
    protected String getBottomButtonText() {
        return null;
    }

    @Override
    protected void onBottomButtonClick() {

    }
}
