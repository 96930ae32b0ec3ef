/*
 * Runs an occasional online check for an app. start2 returns early without an AppInfo, without the
 * INTERNET permission or when no check is due. Otherwise it creates the singleton, sets its
 * timeouts, stores the AppInfo and starts a CheckThread when the network is connected or its state
 * can't be queried. The thread sends a GET with app details in headers through HttpRequest and
 * ServerResponse. Its listener either saves the current time under the app's source key,
 * postponing the next check, or posts a Runnable that throws IllegalAccessError on the handler's
 * thread.
 */
package com.bralavo.trial;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Random;

public class TrialChecker {

    /**
     * The endpoint and header names are produced by StringDecoder when the class loads.
     */
    private static final String endpointUrl =
            StringDecoder.decode(new long[] { 8656045116256528119L, 66463228118262147L, 6220138392882162217L, -2408888299333089658L, -5572938905433557233L, 3643101725686848964L });

    private static final String checkPath = StringDecoder.decode(new long[] { -4709883442987489880L, 2689848881997083241L });

    static final String HEADER_PATH = StringDecoder.decode(new long[] { 2152438399055091169L, -425802334113309263L });
    static final String HEADER_PACKAGE_NAME = StringDecoder.decode(new long[] { 3008248818117293413L, -6543254139439464608L });
    static final String HEADER_API_KEY = StringDecoder.decode(new long[] { -3126133723616052278L, 995036769116245125L });

    static final String HEADER_GRANT = StringDecoder.decode(new long[] { -5755331237027936596L, 7158355649052376407L, -7885313711817906469L });
    static final String HEADER_VERSION_CODE = StringDecoder.decode(new long[] { -6562490887472688184L, 8954202163443468547L, 3670696905830619874L });
    static final String HEADER_APP_NAME = StringDecoder.decode(new long[] { -5979629585311090356L, -3922348448943012811L, 959333882771354276L });
    static final String HEADER_SIGNATURE = StringDecoder.decode(new long[] { 5418188913898831624L, 3092931155612792975L, 657643408441300448L });

    static final String HEADER_VERDICT = StringDecoder.decode(new long[] { 1130658292774114944L, 3181131538623623180L });

    private static TrialChecker instance;

    /**
     * The permission is queried once, at class load.
     */
    private static final boolean hasInternetPermission =
            BralaVoSdk.hasPermission(Manifest.permission.INTERNET);

    /**
     * Returns null until the first start2 that passes its checks, so the timeout getters and
     * setters need that call first.
     */
    private static TrialChecker getInstance(){
        return instance;
    }

    /**
     * Return true if {@code key} refers to a preferences value
     * that is more than two weeks old, or if we have randomly
     * chosen to initiate a new check anyway.
     *
     * @param prefKey  the key to check
     * @return true if a new check should be started
     */
    private static boolean isCheckDue(String prefKey) {
        // The Random is seeded with the current millis, so about one call in seven is due at
        // random. 1209600000 ms is 14 days: a last check 15 days ago is always due. A missing
        // preference reads 0, so the first run is always due.
        long now = System.currentTimeMillis();
        Random rnd = new Random(now);
        boolean due = (rnd.nextInt() % 7 == 0);
        long last = BralaVoSdk.getPrefs().getLong(prefKey, 0);
        due |= (now - last) > 1209600000L;
        return due;
    }

    /**
     * Runs the online check for appInfo when one is due.
     */
    public static void verify(AppInfo appInfo, Object... args) throws IllegalAccessException {
        start2(appInfo, args);
    }

    /**
     * Logs the values a guard hands in, for the app that appInfo names.
     */
    public static void report(AppInfo appInfo, Object... values) {
        // Uses the app's source as the log tag.
        Log.d(appInfo.getSource(), java.util.Arrays.toString(values));
    }

    public static void start2(AppInfo appInfo, Object... args)
            throws IllegalAccessException {
        if (appInfo == null
                || !hasInternetPermission
                || !isCheckDue(appInfo.getSource())) return;

        // One instance is reused; each call overwrites its appInfo.
        if (instance == null) instance = new TrialChecker();

        // Values are milliseconds, set before HttpRequest reads them.
        setConnectTimeout(2000);
        setSocketTimeout(5000);

        instance.appInfo = appInfo;

        instance.checkNetwork(args);
    }

    private AppInfo appInfo;
	private int connectTimeout;
    private int socketTimeout;

    /**
     * Handler() binds to the Looper of the thread that creates the singleton, so the first start2
     * must run on a thread with a Looper; the failure Runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    private TrialChecker() {
    }

    private void checkNetwork(Object... args) throws IllegalAccessException {
        // without the network state permission the check is attempted anyway
        boolean proceed = (!BralaVoSdk.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                || HttpClientFactory.isNetworkConnected());

        if (proceed) {
            runCheck();
        }
    }

    private void runCheck() {
        // getInstance() is this same object here.
        final CheckThread checkThread = getInstance().new CheckThread(new CheckListener() {
            public void onSuccess(ServerResponse response) {
                if (appInfo == null) return;

                final SharedPreferences settings = BralaVoSdk.getPrefs();
                final SharedPreferences.Editor editor = settings.edit();

                // Saving the time resets the 14-day window in isCheckDue.
                editor.putLong(appInfo.getSource(), System.currentTimeMillis());

                editor.commit();
            }

            public void onFailure(ServerResponse response) {
                // Throwing inside the worker would only end that thread; posting moves the throw
                // to the handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        throw new IllegalAccessError(AccessGuard.MESSAGE_FORMAT);
                    }
                });
            }
        });
        checkThread.start();
    }

    class CheckThread extends Thread {
        private CheckListener listener;

        public CheckThread(CheckListener lstnCheck) {
            super();
            listener = lstnCheck;
        }

        @Override
        public void run() {
            try {
                // Returns quietly if start2 has not stored an AppInfo.
                if (listener == null || appInfo == null) return;

                HttpRequest request = new HttpRequest(checkPath);
                request.addHeader(HEADER_VERSION_CODE, String.valueOf(appInfo.getVersionCode()));
                request.addHeader(HEADER_APP_NAME, appInfo.getName());
                request.addHeader(HEADER_SIGNATURE, appInfo.getSignature());

                ServerResponse response = new ServerResponse(request);
                // A non-2xx status or a needed recheck counts as success and saves the time; only
                // a 2xx response with a verdict and no grant header reaches onFailure.
                if (!response.isSuccess() || response.needsRecheck()) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(response);
                }
            } catch (Exception ignore) {

            }
        }
    }

    interface CheckListener {
        void onSuccess(ServerResponse response);

        void onFailure(ServerResponse response);
    }

    private static void setConnectTimeout(int value) {
        getInstance().connectTimeout = value;
    }

    static int getConnectTimeout() {
        return getInstance().connectTimeout;
    }

    private static void setSocketTimeout(int value) {
        getInstance().socketTimeout = value;
    }

    static int getSocketTimeout() {
        return getInstance().socketTimeout;
    }

    /**
     * Returns null when the endpoint is not a valid URL.
     */
    private static URL buildUrl() {
        URL url = null;
        try {
            url = new URL(endpointUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    static URI buildUri() {
        URI uri = null;
        try {
            uri = buildUrl().toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

}
