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
        String[] parts = url.split("[?]");
        if (url.length() > 0 && parts.length > 1) {
            if (parts[0] != null) {
                return parts[0];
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
        String[] parts = trimmedUrl.split("[?]");
        if (trimmedUrl.length() > 1 && parts.length > 1) {
            if (parts[1] != null) {
                return parts[1];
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
        String query = getQuery(url);

        if (query != null)
        {
            String[] segments = query.split("[&]");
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
