/*
 * Runs the given HttpRequest during construction and keeps the status code, plus every response
 * header when the status is 2xx. Later queries only read that stored state: isSuccess tests
 * 200–299, hasVerdict needs success and a non-empty verdict header, and needsRecheck is true
 * without a verdict or when the grant header is present.
 */
package com.bralavo.trial;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class ServerResponse {

    private HttpRequest request;
    private HashMap<String, Object> responseHeaders;
    private int statusCode = 0;

    public ServerResponse(HttpRequest request) {
        this.responseHeaders = new HashMap<String, Object>();
        this.request = request;
        fetch();
    }

    private void fetch() {
        HttpResponse response = null;
        response = request.execute();

        this.statusCode = response.getStatusLine().getStatusCode();
        if (!isSuccess()) {
            return;
        }

        Header[] headers = response.getAllHeaders();
        for (int i = 0; i < headers.length; i++) {
            Header header = headers[i];
            // A header name that repeats keeps only its last value.
            responseHeaders.put(header.getName(), header.getValue());
        }
    }

    boolean isSuccess(){
        // Example: 204 gives true; 304 and the initial 0 give false.
        return statusCode >= 200 && statusCode < 300;
    }

    boolean hasVerdict() {
        boolean valid = false;
        if (isSuccess()) {
            String verdict = getHeader(TrialChecker.HEADER_VERDICT);
            valid = TextUtil.isNotEmpty(verdict);
        }
        return valid;
    }

    boolean needsRecheck() {
        if (!hasVerdict()) return true;

        String key = TrialChecker.HEADER_GRANT;
        return isHeaderPresent(key);
    }

    boolean isHeaderPresent(String key) {
        return TextUtil.isNotEmpty(responseHeaders.get(key));
    }

    String getHeader(String key) {
        return TextUtil.asString(responseHeaders.get(key));
    }
}
