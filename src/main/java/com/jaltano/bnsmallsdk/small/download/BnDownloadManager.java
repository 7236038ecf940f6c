package com.jaltano.bnsmallsdk.small.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the downloads that are running or paused, by url, so the same url is not downloaded twice
 * at once.
 */
public class BnDownloadManager {

    private static volatile BnDownloadManager instance;

    private final Map<String, BnDownloadHelper> downloads = new ConcurrentHashMap<>();

    public static BnDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BnDownloadManager.class) {
                if (instance == null) {
                    instance = new BnDownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean isDownloading(String url) {
        return url != null && downloads.containsKey(url);
    }

    /**
     * Registers a download. False when the url is already being downloaded.
     */
    boolean add(String url, BnDownloadHelper helper) {
        return downloads.putIfAbsent(url, helper) == null;
    }

    void remove(String url) {
        downloads.remove(url);
    }
}
