/*
 * Opens one SQLite helper per process through get, built on the application context so no activity
 * is kept alive. saveKlines writes bars as JSON keyed by symbol, period and id in one transaction.
 * queryKlines reads the newest back by id. setLastId keeps one id per symbol and period in a
 * second table.
 */
package com.renbetec.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.market.bean.KlineWithPeriodAndSymbolInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * On-device cache of k-line bars per symbol and period, so a chart shows the last bars at once
 * while fresh ones load. A bar is stored once per (symbol, period, id); a newer copy replaces it.
 */
public class KlineStore extends SQLiteOpenHelper {

    private static final String TABLE = "kline";
    private static final String LAST_ID_TABLE = "kline_last_id";
    private static KlineStore instance;

    /**
     * Synchronized so that two threads cannot each create a helper over the same file.
     */
    public static synchronized KlineStore get(Context context) {
        if (instance == null) {
            instance = new KlineStore(context.getApplicationContext());
        }
        return instance;
    }

    private KlineStore(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number leaves the old tables
        // as they are.
        super(context, "kline_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This primary key is what makes replace overwrite a stored bar rather than add a second
        // row.
        db.execSQL("CREATE TABLE " + TABLE + " (symbol TEXT NOT NULL, period TEXT NOT NULL, id INTEGER NOT NULL,"
                + " json TEXT NOT NULL, PRIMARY KEY (symbol, period, id))");
        db.execSQL("CREATE TABLE " + LAST_ID_TABLE + " (symbol TEXT NOT NULL, period TEXT NOT NULL,"
                + " last_id INTEGER NOT NULL, PRIMARY KEY (symbol, period))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The newest maxCount bars, oldest first. */
    public List<KlineWithPeriodAndSymbolInfo> queryKlines(String symbol, String period, int maxCount) {
        List<KlineWithPeriodAndSymbolInfo> klines = new ArrayList<>();
        // Sorting by id DESC with a limit of maxCount keeps the newest bars: with ids 1 to 10 and
        // maxCount 3 the cursor gives 10, 9, 8, which is reversed below to 8, 9, 10. The cursor
        // closes even if parsing throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "symbol = ? AND period = ?",
                new String[]{symbol, period}, null, null, "id DESC", String.valueOf(maxCount))) {
            while (cursor.moveToNext()) {
                klines.add(JSON.parseObject(cursor.getString(0), KlineWithPeriodAndSymbolInfo.class));
            }
        }
        Collections.reverse(klines);
        return klines;
    }

    public void saveKlines(List<KlineInfo> klines, String symbol, String period) {
        SQLiteDatabase db = getWritableDatabase();
        // The batch commits all or nothing; endTransaction in finally rolls back if
        // setTransactionSuccessful was not reached.
        db.beginTransaction();
        try {
            for (KlineInfo kline : klines) {
                ContentValues values = new ContentValues();
                values.put("symbol", symbol);
                values.put("period", period);
                values.put("id", kline.getId());
                values.put("json", JSON.toJSONString(kline));
                db.replace(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setLastId(String symbol, String period, long lastId) {
        ContentValues values = new ContentValues();
        values.put("symbol", symbol);
        values.put("period", period);
        values.put("last_id", lastId);
        // replace keeps only the latest id for each symbol and period.
        getWritableDatabase().replace(LAST_ID_TABLE, null, values);
    }
}
