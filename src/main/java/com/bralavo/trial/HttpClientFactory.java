package com.bralavo.trial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Creates the HTTP clients of the online check and the image fetcher.
 */
final class HttpClientFactory {

  private HttpClientFactory() { }

  /**
   * A thread-safe client pools its connections, for callers that run on several threads.
   */
  static HttpClient createClient(boolean threadSafe, HttpParams... params) {
    HttpParams httpParams = params.length > 0 ? params[0] : new BasicHttpParams();
    return threadSafe
        ? new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams)
        : new DefaultHttpClient(httpParams);
  }

  static boolean isNetworkConnected() {
    ConnectivityManager manager = (ConnectivityManager) BralaVoSdk.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
