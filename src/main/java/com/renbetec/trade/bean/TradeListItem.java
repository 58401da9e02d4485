/*
 * A market or depth list row holding price, volume, selection and display state. viewType and mode
 * together pick which of five delegate classes the adapter uses to draw it. viewType 1 gives the
 * vertical delegate, 0 the market delegates and any other value the depth delegates. Within those,
 * mode 0 picks the Buy delegate and any other mode the Sell one.
 */
package com.renbetec.trade.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.market.adapter.DepthBuyItemDelegate;
import com.renbetec.market.adapter.DepthSellItemDelegate;
import com.renbetec.trade.adapter.MarketBuyItemDelegate;
import com.renbetec.trade.adapter.MarketSellItemDelegate;
import com.renbetec.trade.adapter.VerticalMarketItemDelegate;
import com.renbetec.trade.listener.TradeItemClickListener;

/**
 * 盘口列表条目，按 viewType 与 mode 选择对应的视图处理器
 */
public class TradeListItem implements ViewHandlerNamed {

    private int mode;

    /**
     * 价格
     */
    private double price;

    /**
     * 点击响应的listener
     */
    private TradeItemClickListener detail;

    /**
     * 状态
     */
    private int status;

    /**
     * 量
     */
    private double volume;
    /**
     * 记录selectpostion
     */
    private int position;
    /**
     * 是否为selected状态
     */
    private boolean selected;

    /**
     * 标签文字
     */
    private String label;

    /**
     * 是否展开
     */
    private boolean expanded;

    /**
     * 视图类型，决定 getViewHandlerName 返回的处理器
     */
    private int viewType;

    /**
     * Leaves mode and viewType at 0, so getViewHandlerName returns MarketBuyItemDelegate until
     * setMode or setViewType changes them.
     */
    public TradeListItem() {
    }

    /**
     * @param mode     模式，0 与非 0 对应不同的处理器
     * @param viewType 视图类型
     */
    public TradeListItem(int mode, int viewType) {
        this.mode = mode;
        this.viewType = viewType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public TradeItemClickListener getDetail() {
        return detail;
    }

    public void setDetail(TradeItemClickListener detail) {
        this.detail = detail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Decided afresh on each call, so a change to viewType or mode after the item is listed
     * switches its handler the next time the adapter asks. Example: viewType 2 with mode 1 skips
     * both earlier branches and returns DepthSellItemDelegate.
     */
    @Override
    public String getViewHandlerName() {
        if (viewType == 1) {

            return VerticalMarketItemDelegate.class.getName();
        } else if (viewType == 0) {
            // Any nonzero mode, negative ones included, selects the Sell delegate.
            if (mode == 0) {
                return MarketBuyItemDelegate.class.getName();
            } else {
                return MarketSellItemDelegate.class.getName();
            }
        } else {
            if (mode == 0) {
                return DepthBuyItemDelegate.class.getName();
            } else {
                return DepthSellItemDelegate.class.getName();
            }
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
