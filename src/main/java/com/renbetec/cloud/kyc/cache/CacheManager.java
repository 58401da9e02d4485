/*
 * Stores serializable objects on disk through one shared instance: put writes an object with Java
 * serialization and getAsObject reads it back.
 */
package com.renbetec.cloud.kyc.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects by key, one file each in the app's cache directory.
 */
public class CacheManager {

    private static CacheManager instance;

    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * The first caller's application context fixes the folder for the life of the process, and the
     * lock keeps two threads from building two instances.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(new File(context.getApplicationContext().getCacheDir(), "cache_manager"));
        }
        return instance;
    }

    public void put(String key, Serializable value) {
        // The file name is the key's hashCode as decimal text (key "a" gives file "97"), so two
        // keys with equal hashes share one file and the later put replaces the earlier object. A
        // null key throws, and write errors are only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, String.valueOf(key.hashCode()))))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The object kept under key, null when none is kept or it cannot be read.
     */
    public Object getAsObject(String key) {
        // A missing file, a damaged file or a class that no longer matches all come back as null.
        File file = new File(dir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
