package com.jaltano.basecompose.network;

/**
 * Progress of a file download. The caller that writes the file reports start, loading and
 * complete; BnHttpHelper.download itself reports fail when the server does not answer with the
 * file. The methods are called on the HTTP thread.
 */
public interface DownloadListener {

    /**
     * @param total the size in bytes, as the server reports it (-1 when unknown)
     */
    void start(long total);

    /**
     * @param progress the percentage done, 0 to 100
     */
    void loading(int progress);

    /**
     * @param filePath the absolute path of the finished file
     */
    void complete(String filePath);

    /**
     * The request failed: code is the HTTP status, or 0 (or -1) when no answer came.
     */
    void fail(int code, String msg);

    /**
     * The answer came but the file could not be read or written.
     */
    void loadfail(String msg);
}
