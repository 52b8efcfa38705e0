/*
 * Builds an asynchronous client with a 30000 ms timeout (30 * 1000), which callers may replace
 * after creation.
 */
package com.galravia.orchard.decoratelive.http;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClientFactory {

    public static AsyncHttpClient createHttpClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        return client;
    }
}
