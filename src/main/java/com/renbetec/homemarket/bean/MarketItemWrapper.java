package com.renbetec.homemarket.bean;

/**
 * A markets tab row (KlineItemBinder): takes the values of the item it is given.
 */
public class MarketItemWrapper extends MarketItem {
    private boolean forceShowConverted;

    public void setItem(MarketItem item) {
        setSymbolPrice(item.getSymbolPrice());
        setDisplayName(item.getDisplayName());
        setBaseCurrency(item.getBaseCurrency());
        setState(item.getState());
        setWeight(item.getWeight());
        setTradeType(item.getTradeType());
        setTrend(item.getTrend());
        setPriceTrend(item.getPriceTrend());
        setCollection(item.isCollection());
        setFavorite(item.isFavorite());
        setSelected(item.isSelected());
        setTradeAreaMode(item.isTradeAreaMode());
        if (item instanceof MarketItemWrapper) {
            forceShowConverted = ((MarketItemWrapper) item).forceShowConverted;
        }
    }

    public SymbolPrice getTick() {
        return getSymbolPrice();
    }

    /** Shows the converted price even when the pricing currency is the quote currency. */
    public boolean isForceShowConverted() {
        return forceShowConverted;
    }
}
