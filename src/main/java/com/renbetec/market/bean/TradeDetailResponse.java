package com.renbetec.market.bean;

/**
 * A push of the market.&lt;symbol&gt;.trade.detail channel.
 */
public class TradeDetailResponse {
    private String ch;
    private String symbol;
    private MarketInfoTradesTick tick;

    public String getCh() {
        return ch;
    }

    /** Takes the symbol from the channel name, "market.btcusdt.trade.detail" gives btcusdt. */
    public void setCh(String ch) {
        this.ch = ch;
        this.symbol = ch.split("\\.")[1];
    }

    public String getSymbol() {
        return symbol;
    }

    public MarketInfoTradesTick getTick() {
        return tick;
    }

    public void setTick(MarketInfoTradesTick tick) {
        this.tick = tick;
    }

    /** Success only means trades arrived. */
    public boolean isSuccess() {
        return tick != null;
    }
}
