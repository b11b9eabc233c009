/*
 * Rewrites URLs that start with one of the V3 base hosts so that retries rotate through the host
 * list, and moves the preferred host forward after a failure. replaceUrl records the host it
 * picked in lastHost, and updateHost reads it. updateHost must therefore follow the replaceUrl
 * call whose request failed. Both methods are synchronized because start and lastHost are shared
 * across threads.
 */
package com.cs.master.utils;

import com.cs.master.http.CSMasterHttp;

import java.util.Arrays;
import java.util.List;

/**
 * 域名切换 for the V3 API: attempt n of a request goes to the n-th host after the current one
 * (CSMasterHttp.urlMap[NEW_URL], set from HostFreeze; else the first of NEW_BASE_ULRS). Other URLs
 * pass unchanged.
 */
public class CSAsyncTaskUtil {
    private static int start = 0;
    private static String lastHost;

    public static synchronized String replaceUrl(String url, int retryIndex, boolean firstAttempt) {
        List<String> hosts = Arrays.asList(CSMasterHttp.NEW_BASE_ULRS);
        for (String base : hosts) {
            if (url.startsWith(base)) {
                if (firstAttempt) {
                    // On a first attempt the rotation starts at the current NEW_URL host; if that
                    // host is not in the list, indexOf gives -1 and max turns it into 0.
                    start = Math.max(0, hosts.indexOf(CSMasterHttp.urlMap.get(CSMasterHttp.NEW_URL)));
                }
                // With 3 hosts and start 1, retryIndex 0, 1, 2, 3 picks hosts 1, 2, 0, 1.
                lastHost = hosts.get((start + retryIndex) % hosts.size());
                return lastHost + url.substring(base.length());
            }
        }
        // Cleared so that updateHost does nothing after a URL that was not rewritten.
        lastHost = null;
        return url;
    }

    /**
     * After a connection failure: later requests, and later launches, start at the next host.
     */
    public static synchronized void updateHost() {
        if (lastHost == null) {
            return;
        }
        List<String> hosts = Arrays.asList(CSMasterHttp.NEW_BASE_ULRS);
        // The modulo wraps from the last host back to the first.
        String next = hosts.get((hosts.indexOf(lastHost) + 1) % hosts.size());
        CSMasterHttp.urlMap.put(CSMasterHttp.NEW_URL, next);
        HostFreeze.freezeHost(next);
    }
}
