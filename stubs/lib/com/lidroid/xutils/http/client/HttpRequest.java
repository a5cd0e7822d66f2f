// Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum, naming the verb HttpUtils.send uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
