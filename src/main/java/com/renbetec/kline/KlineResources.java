package com.renbetec.kline;

/**
 * Resource ids used by the kline module.
 */
public final class KlineResources {
    /**
     * These ids are fixed literals; each must equal the id the resource build generates for that
     * name.
     */
    public static final class ViewIds {
        public static final int time = 2131692328;
        public static final int open_price = 2131690988;
        public static final int close_price = 2131689885;
        public static final int highest = 2131690546;
        public static final int lowest = 2131690729;
        public static final int rise_and_fall = 2131691923;
        public static final int rise_and_fall2 = 2131691924;
        public static final int detail_order_amount_volume = 2131690351;
        public static final int trade_vertical_market_price_label = 2131692409;
    }

    public static final class DrawableIds {
        /**
         * Fixed literal like the view ids; it must match the generated drawable id.
         */
        public static final int kline_water_logo = 2131231405;
    }

    // Attribute indexes of the CandleStickRender and RenderView styleables
    public static final class CandleStickRenderStyleable {
        /**
         * This indexes the RenderView array below, not CandleStickRender.
         */
        public static final int RenderView_renderClass = 0;
        public static final int CandleStickRender_laimbColor = 15;
        public static final int CandleStickRender_raiseColor = 21;
        public static final int CandleStickRender_downColor = 5;
        public static final int CandleStickRender_highLightCrossXColor = 7;
        public static final int CandleStickRender_highLightCrossYColor = 8;
        public static final int CandleStickRender_gridColor = 6;
        public static final int CandleStickRender_indexColor1 = 11;
        public static final int CandleStickRender_indexColor2 = 12;
        public static final int CandleStickRender_indexColor3 = 13;
        public static final int CandleStickRender_timeLineColor = 22;
        public static final int CandleStickRender_indexLabelColor = 14;
        public static final int CandleStickRender_minScreenNum = 20;
        public static final int CandleStickRender_maxScreenNum = 19;
        public static final int CandleStickRender_defaultScreenNum = 4;
        public static final int CandleStickRender_maxDisplayNum = 17;
        public static final int CandleStickRender_maxMinPriceColor = 18;
        public static final int CandleStickRender_axisMarginLeft = 1;
        public static final int CandleStickRender_axisMarginRight = 2;
        public static final int CandleStickRender_axisMarginTop = 3;
        /**
         * This is the same index 0 as RenderView_renderClass, but into a different array.
         */
        public static final int CandleStickRender_axisMarginBottom = 0;
        public static final int CandleStickRender_timeLineShaderEndColor = 23;
        public static final int CandleStickRender_timeLineShaderStartColor = 24;
        public static final int CandleStickRender_landscape = 16;
        public static final int CandleStickRender_highLightRectFrameColor = 10;
        public static final int CandleStickRender_highLightRectBgColor = 9;

        /**
         * The CandleStickRender indexes above cover 0 to 24 once each, matching these 25 entries.
         * Index 0 reads the first entry, so reordering or inserting shifts every attribute. The
         * entries stay in ascending order.
         */
        public static final int[] CandleStickRender = new int[]{2130968635, 2130968636, 2130968637, 2130968638,
                2130968783, 2130968801, 2130968869, 2130968875, 2130968876, 2130968877, 2130968878, 2130968893,
                2130968894, 2130968895, 2130968896, 2130968914, 2130968915, 2130969017, 2130969018, 2130969019,
                2130969027, 2130969081, 2130969297, 2130969298, 2130969299};
        /**
         * Single entry, read at RenderView_renderClass (0).
         */
        public static final int[] RenderView = new int[]{2130969085};
    }
}
