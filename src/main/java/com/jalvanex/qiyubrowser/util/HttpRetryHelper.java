package com.jalvanex.qiyubrowser.util;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpRetryHelper {

    /**
     * Reads the executed request's URL from the context and the status code from the response (0
     * when there is no response).
     */
    public static RequestResult buildResult(HttpContext context, HttpResponse response) {
        // Stays "" when the context holds no request.
        String url = "";
        HttpHost host = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
        if (request != null) {
            url = request.getRequestLine().getUri();
            if (host != null && url.startsWith("/")) {
                url = host.toURI() + url;
            }
        }
        // 0 stands for no response at all.
        int statusCode = response == null ? 0 : response.getStatusLine().getStatusCode();
        return new RequestResult(url, statusCode);
    }
}
