package cc.dranevan.tools.parseraction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Url解析
 */
public class UrlParser {
    /**
     *
     * @param url example:  /ma/acount.php?a=show
     * @return example:  /ma/acount.php
     */
    public static String getPath(String url) {
        // The path is lowercased. Without a '?', null is returned, e.g. "/ma/acount.php" gives
        // null.
        url = url.trim().toLowerCase();
        String[] str = url.split("[?]");
        if (url.length() > 0 && str.length > 1) {
            if (str[0] != null) {
                return str[0];
            }
        }
        return null;
    }

    /**
     * With a '?', returns the text between the first and second '?'. Otherwise it returns the
     * whole url untrimmed.
     */
    private static String getQuery(String url) {
        String trimmedUrl = url.trim();
        String[] str = trimmedUrl.split("[?]");
        if (trimmedUrl.length() > 1 && str.length > 1) {
            if (str[1] != null) {
                return str[1];
            }
        }
        return url;
    }

    /**
     * Example: "x?a=1&b" gives {a="1", b=""}. Keys are lowercased, values URL-decoded (a child's
     * name arrives as %-escapes). For "a=1=2" only "1" is kept. Empty segments are skipped.
     */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> map = new HashMap();
        String uri = getQuery(url);

        if (uri != null)
        {
            String[] segments = uri.split("[&]");
            int l = segments.length;

            for (int i = 0; i < l; i++)
            {
                String[] kv = segments[i].split("[=]");

                if (kv.length > 1)
                {
                    map.put(kv[0].toLowerCase(), decode(kv[1]));
                }
                else if (!"".equals(kv[0]))
                {
                    map.put(kv[0].toLowerCase(), "");
                }
            }
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
