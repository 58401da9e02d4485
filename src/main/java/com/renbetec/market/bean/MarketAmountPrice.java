/*
 * Mutable holder for an amount and a price, each with a getter and setter, plus a symbol that is
 * only written.
 */
package com.renbetec.market.bean;

public class MarketAmountPrice {
    private double amount;
    private double price;
    private String symbol;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSymbol(String _symbol) {
        this.symbol = _symbol;
    }
}
