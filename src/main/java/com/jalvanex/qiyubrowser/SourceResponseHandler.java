package com.jalvanex.qiyubrowser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Gives the page's body as text, decoded with the charset its Content-Type names (UTF-8 when it
 * names none); null when the response has no body.
 */
class SourceResponseHandler implements ResponseHandler<String> {
    final SourceCodeFetchTask task;

    SourceResponseHandler(SourceCodeFetchTask task) {
        this.task = task;
    }

    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // The whole body is read into one string, which uses up the entity's stream, so the
        // response cannot be read a second time.
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }
}
