/*
 * Gathers the Android resource ids and styleable attribute data for the kline charts into nested
 * holder classes. View and drawable ids are held as literal numbers. The styleable indexes and
 * arrays are copied from the app's generated R class. Each styleable index is a position within
 * its matching int array, in the form used when a view's attributes are read as a TypedArray.
 */
package com.renbetec.kline;

import com.renbetec.R;

/**
 * Resource ids used by the kline module.
 */
public final class KlineResources {
    /**
     * View ids named after the bar fields they show, such as time, open, close, high, low, change
     * and volume, plus the vertical price label. They are literal numbers rather than references
     * to R, so they keep these values whatever the build generates. Any change to the matching
     * resource ids must be copied here by hand.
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

    /**
     * Drawable id held as a literal number in the same way as ViewIds, so it does not follow
     * changes to the generated resource table.
     */
    public static final class DrawableIds {
        public static final int kline_water_logo = 2131231405;
    }

    // Attribute indexes of the CandleStickRender and RenderView styleables
    public static final class CandleStickRenderStyleable {
        /**
         * This is an index into the RenderView array, not the CandleStickRender array. The
         * remaining indexes below all point into CandleStickRender.
         */
        public static final int RenderView_renderClass = R.styleable.RenderView_renderClass;
        public static final int CandleStickRender_laimbColor = R.styleable.CandleStickRender_laimbColor;
        public static final int CandleStickRender_raiseColor = R.styleable.CandleStickRender_raiseColor;
        public static final int CandleStickRender_downColor = R.styleable.CandleStickRender_downColor;
        public static final int CandleStickRender_highLightCrossXColor = R.styleable.CandleStickRender_highLightCrossXColor;
        public static final int CandleStickRender_highLightCrossYColor = R.styleable.CandleStickRender_highLightCrossYColor;
        public static final int CandleStickRender_gridColor = R.styleable.CandleStickRender_gridColor;
        public static final int CandleStickRender_indexColor1 = R.styleable.CandleStickRender_indexColor1;
        public static final int CandleStickRender_indexColor2 = R.styleable.CandleStickRender_indexColor2;
        public static final int CandleStickRender_indexColor3 = R.styleable.CandleStickRender_indexColor3;
        public static final int CandleStickRender_timeLineColor = R.styleable.CandleStickRender_timeLineColor;
        public static final int CandleStickRender_indexLabelColor = R.styleable.CandleStickRender_indexLabelColor;
        public static final int CandleStickRender_minScreenNum = R.styleable.CandleStickRender_minScreenNum;
        public static final int CandleStickRender_maxScreenNum = R.styleable.CandleStickRender_maxScreenNum;
        public static final int CandleStickRender_defaultScreenNum = R.styleable.CandleStickRender_defaultScreenNum;
        public static final int CandleStickRender_maxDisplayNum = R.styleable.CandleStickRender_maxDisplayNum;
        public static final int CandleStickRender_maxMinPriceColor = R.styleable.CandleStickRender_maxMinPriceColor;
        public static final int CandleStickRender_axisMarginLeft = R.styleable.CandleStickRender_axisMarginLeft;
        public static final int CandleStickRender_axisMarginRight = R.styleable.CandleStickRender_axisMarginRight;
        public static final int CandleStickRender_axisMarginTop = R.styleable.CandleStickRender_axisMarginTop;
        public static final int CandleStickRender_axisMarginBottom = R.styleable.CandleStickRender_axisMarginBottom;
        public static final int CandleStickRender_timeLineShaderEndColor = R.styleable.CandleStickRender_timeLineShaderEndColor;
        public static final int CandleStickRender_timeLineShaderStartColor = R.styleable.CandleStickRender_timeLineShaderStartColor;
        public static final int CandleStickRender_landscape = R.styleable.CandleStickRender_landscape;
        public static final int CandleStickRender_highLightRectFrameColor = R.styleable.CandleStickRender_highLightRectFrameColor;
        public static final int CandleStickRender_highLightRectBgColor = R.styleable.CandleStickRender_highLightRectBgColor;

        /**
         * The generated array; its indexes above come from the same build, so they always match.
         */
        public static final int[] CandleStickRender = R.styleable.CandleStickRender;
        /**
         * Attribute array for RenderView, the one that RenderView_renderClass indexes. Pass it
         * together with that index when reading the view's attributes.
         */
        public static final int[] RenderView = R.styleable.RenderView;
    }
}
