package com.jalvanex.qiyubrowser.util;

/**
 * What a failed request left behind: its URL, the status code and how often it was retried.
 */
public class RequestResult {

    private String url;
    /**
     * 0 when the request got no response.
     */
    private int statusCode;
    /**
     * 0 until setRetryCount is called.
     */
    private int retryCount;

    public RequestResult(String url, int statusCode) {
        this.url = url;
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
