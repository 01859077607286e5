package com.valneza.telecaller.singleton;

import android.util.LruCache;

/**
 * Process-wide in-memory cache of layouts, lists and dashboard answers, keyed by strings such as
 * module name plus "list" or "detail".
 */
public class Cache {

    private static Cache instance;

    private final LruCache<String, Object> lru;

    private Cache() {
        // Counted in entries: each value is one whole list or response.
        lru = new LruCache<>(200);
    }

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    public LruCache<String, Object> getLru() {
        return lru;
    }
}
