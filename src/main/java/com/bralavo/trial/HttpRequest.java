/*
 * Sends an HTTP GET to the URI that TrialChecker.buildUri returns, carrying a header map that
 * starts with the path, package name and API key and can gain more through addHeader. Timeouts
 * come from TrialChecker's static getters, so TrialChecker's instance must exist before a request
 * is constructed. execute returns the response, or null when an IOException is thrown.
 */
package com.bralavo.trial;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpRequest {

    private String url;
    private HashMap<String, String> headers;

    private int connectTimeout;
    private int socketTimeout;

    public HttpRequest(String url, int connectTimeout) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        // The socket timeout is read once here, so later changes in TrialChecker do not affect
        // this request.
        socketTimeout = TrialChecker.getSocketTimeout();
        initialize();
    }

    public HttpRequest(String url) {
        this(url, TrialChecker.getConnectTimeout());
    }

    private void initialize() {
        headers = new HashMap<String, String>();
        // The url field travels as a header; the GET target itself is always buildUri().
        addHeader(TrialChecker.HEADER_PATH, url);
        addHeader(TrialChecker.HEADER_PACKAGE_NAME, BralaVoSdk.getPackageName2());
        addHeader(TrialChecker.HEADER_API_KEY, BralaVoSdk.getApiKey());
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public HttpResponse execute() {
        HttpResponse response = null;
        HttpClient client = HttpClientFactory.createClient(false);

        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        HttpGet method = new HttpGet(TrialChecker.buildUri());

        for (HashMap.Entry<String, String> entry : headers.entrySet()) {
            method.setHeader(entry.getKey(), entry.getValue());
        }

        String content = null;
        try {
            response = client.execute(method);

            content = client.execute(method, new BasicResponseHandler());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closes the client's connections before returning; the caller only reads the status line
        // and headers of the returned response.
        client.getConnectionManager().shutdown();
        return response;
    }
}
