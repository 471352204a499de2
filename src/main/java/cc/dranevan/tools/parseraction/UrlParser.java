package cc.dranevan.tools.parseraction;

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
     * With a '?', returns the lowercased text between the first and second '?'. Otherwise it
     * returns the whole url untrimmed and in its original case.
     */
    private static String getQuery(String url) {
        String lowerUrl = url.trim().toLowerCase();
        String[] str = lowerUrl.split("[?]");
        if (lowerUrl.length() > 1 && str.length > 1) {
            if (str[1] != null) {
                return str[1];
            }
        }
        return url;
    }

    /**
     * Example: "x?a=1&b" gives {a="1", b=""}. Values are not URL-decoded. For "a=1=2" only "1" is
     * kept. Empty segments are skipped.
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
                    map.put(kv[0], kv[1]);
                }
                else if (!"".equals(kv[0]))
                {
                    map.put(kv[0], "");
                }
            }
        }
        return map;
    }

}
