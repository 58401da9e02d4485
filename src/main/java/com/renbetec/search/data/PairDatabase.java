/*
 * SQLite helper kept as one process-wide instance, holding two tables: pair, ordered by a numeric
 * position, and search_history, keyed by user and keyword and ordered by time. Reads and single
 * writes run on the calling thread. savePairs and removeSymbols return Observables whose work runs
 * only when subscribed.
 */
package com.renbetec.search.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Local store of the favourite pairs (in their order) and of each user's search history
 * (newest first).
 */
public class PairDatabase extends SQLiteOpenHelper {

    private static PairDatabase instance;

    public static synchronized PairDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the shared instance does not keep the caller's
            // activity.
            instance = new PairDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private PairDatabase(Context context) {
        // Schema version 1; onUpgrade is empty, so the tables exist only as onCreate made them.
        super(context, "pairs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pair (symbol TEXT PRIMARY KEY, position INTEGER)");
        // The (uid, keyword) key allows one row per keyword per user, which saveSearchHistory
        // relies on to replace a row rather than duplicate it.
        db.execSQL("CREATE TABLE search_history (uid TEXT, keyword TEXT, time INTEGER, PRIMARY KEY (uid, keyword))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The favourites in their saved order. */
    public List<String> getPairs() {
        List<String> pairs = new ArrayList<>();
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT symbol FROM pair ORDER BY position", null)) {
            while (cursor.moveToNext()) {
                pairs.add(cursor.getString(0));
            }
        }
        return pairs;
    }

    /** Adds a favourite at the end; one already saved keeps its place. */
    public void addPair(String symbol) {
        ContentValues values = new ContentValues();
        values.put("symbol", symbol);
        // Position is the current time in milliseconds, far above the 0..n-1 indexes that
        // savePairs writes, so a pair added after a save sorts last.
        values.put("position", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("pair", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removePair(String symbol) {
        getWritableDatabase().delete("pair", "symbol = ?", new String[]{symbol});
    }

    /** Replaces the favourites with these, in this order. */
    public Observable<Object> savePairs(List<String> pairs) {
        return Observable.fromCallable(() -> {
            SQLiteDatabase db = getWritableDatabase();
            // The delete and all inserts commit together; if any step throws, endTransaction runs
            // without setTransactionSuccessful and the old list stays.
            db.beginTransaction();
            try {
                db.delete("pair", null, null);
                for (int i = 0; i < pairs.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("symbol", pairs.get(i));
                    values.put("position", i);
                    // A symbol repeated in the list keeps its first index, since later inserts of
                    // it are ignored.
                    db.insertWithOnConflict("pair", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The emitted Object carries no data; it only signals that the save finished.
            return new Object();
        });
    }

    /**
     * Each symbol is a separate delete, not one transaction.
     */
    public void deleteSymbols(List<String> symbols) {
        for (String symbol : symbols) {
            removePair(symbol);
        }
    }

    public Observable<Object> removeSymbols(List<String> symbols) {
        return Observable.fromCallable(() -> {
            deleteSymbols(symbols);
            return new Object();
        });
    }

    /** Forgets the favourites (sign-out). */
    public void clear() {
        // Only the pair table is emptied; search history stays.
        getWritableDatabase().delete("pair", null, null);
    }

    public List<String> getSearchHistory(String userId) {
        List<String> history = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT keyword FROM search_history WHERE uid = ? ORDER BY time DESC", new String[]{userId})) {
            while (cursor.moveToNext()) {
                history.add(cursor.getString(0));
            }
        }
        return history;
    }

    /** Records a search; searching the same text again moves it to the top. */
    public void saveSearchHistory(String userId, String keyword) {
        ContentValues values = new ContentValues();
        values.put("uid", userId);
        values.put("keyword", keyword);
        values.put("time", System.currentTimeMillis());
        // Replacing deletes the old (uid, keyword) row and inserts one carrying the new time.
        getWritableDatabase().insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
