/*
 * Contract a trade screen exposes to its presenter: getters for the inputs, seek bar, list, menu
 * and scroll view, and setters that push texts, enabled states, side and order state back into the
 * UI. It also takes on the depth-view, HADAX-check and tab-listener contracts.
 */
package com.renbetec.trade.ui;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.trade.asset.DepthPresenter;
import com.renbetec.trade.asset.HadaxAllowChecker;
import com.renbetec.view.TradeSeekBar;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;

import java.math.BigDecimal;

public interface TradeView extends DepthPresenter.DepthView, HadaxAllowChecker.HadaxAllowView, TradeTabListener {

    RecyclerView getRecyclerView();

    EditText getPriceInput();

    EditText getAmountInput();

    EditText getTotalInput();

    TradeSeekBar getSeekBar();

    /**
     * Returns the displayed text, not a parsed number; TradeSpotFragment strips one trailing dot
     * and may return the "--" placeholder.
     */
    String getAvailableFund();

    String getPriceString();

    String getAmountString();

    String getTotalString();

    SymbolBean getCurrentSymbol();

    BottomMenuFragment getBottomMenu();

    NestedScrollView getScrollView();

    void setAmountText(String text);

    void setPriceText(String text);

    void setPriceValue(BigDecimal totalPrice);

    void setTotalText(String totalPrice);

    void setFeeText(String fee);

    void setSeekPosition(int position);

    void setAmountPercent(int amountPercent);


    void setTradeEnabled(boolean enabled);

    /**
     * Overload of setTradeEnabled that also passes the side and the amount precision.
     */
    void setTradeEnabled(boolean isBuy, int amountPrecision);

    void setBuyEnabled(boolean isBuy, int amountPrecision);

    void setInputEnabled(boolean enabled);

    void setLoading(boolean isLoading);

    void setPrimeEnabled(boolean enabled);

    /**
     * Disabling shows the "--" placeholder in TradeSpotFragment; enabling there leaves the text
     * unchanged.
     */
    void setAvailableFundEnabled(boolean enabled);

    void setSideState(boolean isBuy,int amountPrecision,String baseCurrency);

    /**
     * TradeSpotFragment only prefills the Prime price here; the price is untouched for other
     * symbols.
     */
    void updatePriceInput(boolean isBuy);

    void updateBuyButton();

    void clearInputs();

    void refreshTradeState();

    void setOrderState(int orderState,boolean isBuy, String baseCurrency);

    void setEtpTagsVisible(boolean isVisible);

    void resetAvailableFund();

    void setEtfState(boolean isBuy, int amountPrecision, String baseCurrency);

}
