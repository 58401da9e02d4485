/*
 * Wraps single-parameter analytics events in a Bundle keyed by the parameter name. logEvent then
 * sends each event to Firebase Analytics and also records it in StatisticsCacheManager. Each
 * helper differs only in the key it writes.
 */
package com.renbetec.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbetec.baselib.core.BaseCoreActivity;

public class EventLogger {

  /**
   * 含义：Button click
   * 参数名：button
   */
  public static void logButtonEvent(Context context, String event, String button) {
    Bundle bundle = new Bundle();
    bundle.putString("button", button);
    logEvent(context, event, bundle);
  }

  /**
   * 含义：交易对、币对
   * 参数名：symbol
   */
  public static void logSymbolEvent(Context context, String event, String symbol) {
    Bundle bundle = new Bundle();
    bundle.putString("symbol", symbol);
    logEvent(context, event, bundle);
  }

  /**
   * 含义：内容
   * 参数名：content
   */
  public static void logContentEvent(Context context, String event, String content) {
    Bundle bundle = new Bundle();
    bundle.putString("content", content);
    logEvent(context, event, bundle);
  }

  /**
   * 含义：类型
   * 参数名：type
   */
  public static void logTypeEvent(Context context, String event, String type) {
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    logEvent(context, event, bundle);
  }

  /**
   * 含义：货币
   * 参数名：currency
   */
  public static void logCurrencyEvent(Context context, String event, String currency) {
    Bundle bundle = new Bundle();
    bundle.putString("currency", currency);
    logEvent(context, event, bundle);
  }

  public static void logEvent(Context context, String event, Bundle bundle) {
    // An activity based on BaseCoreActivity supplies its own analytics instance. Any other context
    // falls back to the shared FirebaseAnalytics instance for that context.
    if(context instanceof BaseCoreActivity){
      ((BaseCoreActivity)context).getAnalytics().logEvent(event, bundle);
    }else {
      FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
    // Cached whichever branch sent it; addCache itself skips the entry when GlobalConfig is
    // disabled.
    StatisticsCacheManager.addCache(context, event, bundle);
  }

}
