package com.renlenex.bolanassist.utils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The scheme and host (with port) of a url, without the trailing "/": "https://a.com/b?c"
     * gives "https://a.com". A text without "://" is returned up to its first "/".
     */
    public static String getHome(String url) {
        if (isEmpty(url)) {
            return url;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return url.substring(0, end);
    }

    /**
     * The home page of the site a url belongs to: "https://cn.bing.com/search?q=a" gives
     * "https://cn.bing.com/".
     */
    public static String getHomeUrl(String url) {
        if (isEmpty(url)) {
            return url;
        }
        return getHome(url) + "/";
    }

    public static boolean containsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * Drops blank lines and the blanks around each line.
     */
    public static String trimBlanks(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String line : str.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(trimmed);
        }
        return builder.toString();
    }
    /**
     * Domains on which ad blocking stays off; AdblockHolder fills it from "@@||domain^$document"
     * rules.
     */
    public static final java.util.Set<String> blockDoms = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * The lower-case host of a url without its port, or the text itself up to its first "/" when it
     * has no scheme: "https://a.b.com:8080/x" gives "a.b.com". Null gives "".
     */
    public static String getDom(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String home = getHome(url);
        int start = home.indexOf("://");
        String host = start < 0 ? home : home.substring(start + 3);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        return (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
    }

    /**
     * True when the url's (or domain's) host is, or is under, a domain of blockDoms.
     */
    public static boolean hasBlockDom(String url) {
        String dom = getDom(url);
        for (String d : blockDoms) {
            if (dom.equals(d) || dom.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the items from index start on with sep: ({"a","b","c"}, 1, "=") gives "b=c".
     */
    public static String arrayToString(String[] array, int start, String sep) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < array.length; i++) {
            if (i > start) {
                builder.append(sep);
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }

    /**
     * Splits at the first '?': "a?b=1?c" gives {"a", "b=1?c"}; without '?' the url alone.
     */
    public static String[] splitUrlByQuestionMark(String url) {
        int index = url.indexOf('?');
        if (index < 0) {
            return new String[]{url};
        }
        return new String[]{url.substring(0, index), url.substring(index + 1)};
    }
}
