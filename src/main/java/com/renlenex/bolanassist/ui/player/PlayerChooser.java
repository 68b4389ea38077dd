/*
 * Builds HTTP request headers for media URLs. getReferer decides the Referer, either from the
 * caller's headers or by applying a referrer policy, and isSafe detects a move from an https
 * referer to a non-https URL. The public entry points read a cookie for the URL from the WebView
 * CookieManager and fall back to the referer's cookies when none is found, then getHeaderMap
 * merges the caller's headers with that cookie and referer. All methods are static and keep no
 * state.
 */
package com.renlenex.bolanassist.ui.player;

import android.app.Activity;
import android.webkit.CookieManager;

import com.renlenex.bolanassist.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PlayerChooser {

    /**
     * The referer is resolved here only to find cookies. The policy argument is not used, and
     * decorateHeaderWithCookie receives a null referer.
     */
    public static String decorateHeader(Map<String, String> headers, String referrerPolicy, String referer, String url) {
        // Any exception while resolving the referer or reading cookies is printed and leaves the
        // cookie empty, so header building still goes ahead.
        String cookie = "";
        try {
            String realReferer = getReferer(headers, null, referer, url);
            cookie = CookieManager.getInstance().getCookie(url);
            if(StringUtil.isEmpty(cookie) && StringUtil.isNotEmpty(realReferer)) {
                cookie = CookieManager.getInstance().getCookie(realReferer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decorateHeaderWithCookie(headers, null, url, cookie);
    }

    /**
     * Unlike decorateHeader, the passed policy is honoured and the resolved referer is passed on.
     */
    public static String decorateHeaderWithReferer(Map<String, String> headers, String refererPolicy, String referer, String url) {
        String cookie = "";
        try {
            referer = getReferer(headers, refererPolicy, referer, url);
            cookie = CookieManager.getInstance().getCookie(url);
            if(StringUtil.isEmpty(cookie) && StringUtil.isNotEmpty(referer)) {
                cookie = CookieManager.getInstance().getCookie(referer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decorateHeaderWithCookie(headers, referer, url, cookie);
    }

    public static String getReferer(Map<String, String> headers, String referrerPolicy, String referer, String url) {
        // An explicit Referer header, in either of the two casings checked, is returned as is and
        // no policy is applied.
        if(headers != null && headers.containsKey("Referer")) {
            return headers.get("Referer");
        }
        else if(headers != null && headers.containsKey("referer")) {
            return headers.get("referer");
        }
        else {
            // a policy given in the headers wins over the passed-in one
            String headerPolicy = headers == null ? null : headers.get("Referrer-Policy");
            if(StringUtil.isEmpty(headerPolicy) && headers != null) {
                headerPolicy = headers.get("referrer-policy");
            }
            // The header policy is used when it is present or when no policy was passed in;
            // otherwise the passed policy stays.
            if(!StringUtil.isEmpty(headerPolicy) || !StringUtil.isNotEmpty(referrerPolicy)) {
                referrerPolicy = headerPolicy;
            }
            if(StringUtil.isEmpty(referrerPolicy)) {
                referrerPolicy = "no-referrer-when-downgrade";
            }
            switch (referrerPolicy) {
                case "origin-when-cross-origin":
                    // Cross-origin requests get only the referer's home plus a slash; same-origin
                    // requests get the full referer.
                    if(StringUtil.isNotEmpty(referer) && !StringUtils.equals(StringUtil.getHome(referer), StringUtil.getHome(url))) {
                        return StringUtil.getHome(referer) + "/";
                    }
                    return referer;
                case "strict-origin":
                    if(StringUtil.isNotEmpty(referer) && isSafe(referer, url)) {
                        return StringUtil.getHome(referer) + "/";
                    }
                    return null;
                case "same-origin":
                    if(StringUtil.isNotEmpty(referer) && !StringUtils.equals(StringUtil.getHome(referer), StringUtil.getHome(url))) {
                        return null;
                    }
                    return referer;
                case "strict-origin-when-cross-origin":
                    if(StringUtil.isNotEmpty(referer) && !StringUtils.equals(StringUtil.getHome(referer), StringUtil.getHome(url))) {
                        if(isSafe(referer, url)) {
                            return StringUtil.getHome(referer) + "/";
                        }
                        return null;
                    }
                    return referer;
                case "origin":
                    return StringUtil.isNotEmpty(referer) ? StringUtil.getHome(referer) + "/" : referer;
                case "unsafe-url":
                    return referer;
                case "no-referrer":
                    return null;
                default:
                    // The default branch, also reached through the fallback policy: a downgrade
                    // drops the referer, a cross-origin request trims it to its home, and a
                    // same-origin request keeps it whole.
                    if(StringUtil.isNotEmpty(referer) && !isSafe(referer, url)) {
                        return null;
                    }
                    if(StringUtil.isNotEmpty(referer) && !StringUtils.equals(StringUtil.getHome(referer), StringUtil.getHome(url))) {
                        return StringUtil.getHome(referer) + "/";
                    }
                    return referer;
            }
        }
    }

    /**
     * Returns false only when the referer starts with https and the URL does not; an empty or
     * non-https referer always passes.
     */
    private static boolean isSafe(String referer, String url) {
        if(!StringUtil.isNotEmpty(referer)) {
            return true;
        }
        else if (referer.startsWith("https")) {
            return url.startsWith("https");
        }
        else {
            return true;
        }
    }

    /**
     * 解析头
     */
    public static String decorateHeaderWithCookie(Map<String, String> headers, String referer, String url, String cookie) {
        if(StringUtil.isEmpty(url)) {
            return url;
        }
        try {
            if(url.contains(".m3u8") || url.contains(".mp4") || url.contains(".mkv") || url.contains(".mp3")) {
            }
        } catch (Exception th){
            th.printStackTrace();
        }

        Map<String, String> headerMap = getHeaderMap(headers, referer, url, cookie);
        if(!headerMap.isEmpty()) {
        }
        return url;
    }

    public static Map<String, String> getHeaderMap(Map<String, String> headers, String referer, String url) {
        String cookie = "";
        try {
            // The passed referer is replaced by the policy-free result of getReferer, so a Referer
            // already in headers takes precedence.
            referer = getReferer(headers, null, referer, url);
            cookie = CookieManager.getInstance().getCookie(url);
            if(StringUtil.isEmpty(cookie) && StringUtil.isNotEmpty(referer)) {
                cookie = CookieManager.getInstance().getCookie(referer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getHeaderMap(headers, referer, url, cookie);
    }

    /**
     * Returns an empty map for an empty URL. Accept, Range and Upgrade-Insecure-Requests are
     * dropped whatever their case, and all other caller headers are copied over.
     */
    public static Map<String, String> getHeaderMap(Map<String, String> headers, String referer, String url, String cookie) {
        Map<String, String> headerMap = new HashMap<>();
        if(StringUtil.isEmpty(url)) {
            return headerMap;
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if("Accept".equalsIgnoreCase(entry.getKey()) || "Range".equalsIgnoreCase(entry.getKey()) || "Upgrade-Insecure-Requests".equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                headerMap.put(entry.getKey(), entry.getValue());
            }
        }
        // The cookie and referer are added only when the copied headers lack exactly Cookie or
        // Referer; these key checks are case-sensitive.
        if (StringUtil.isNotEmpty(cookie) && !headerMap.containsKey("Cookie")) {
            headerMap.put("Cookie", cookie);
        }
        if (StringUtil.isNotEmpty(referer) && !headerMap.containsKey("Referer")) {
            headerMap.put("Referer",  referer);
        }
        return headerMap;
    }

    public static String decorateHeader(Activity activity, String referer, String url) {
        return url;
    }
}
