/*
 * Checks UrlParser on deep links: parseParams splits the query into a map, and getPath returns the
 * lower-cased link before its query.
 */
package cc.dranevan.tools.parseraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class UrlParserTest {

    @Test
    public void deepLinkGivesItsPathAndParameters() {
        // A key with an empty value and a bare key both map to "". Values are percent-decoded, and
        // a link with no query gives a null path.
        Map<String, String> params = UrlParser.parseParams("appTarget://childrendetail?student_id=12&name=&x");
        assertEquals("12", params.get("student_id"));
        assertEquals("", params.get("name"));
        assertEquals("", params.get("x"));
        assertEquals(3, params.size());
        Map<String, String> named = UrlParser.parseParams("appTarget://bindfinish?type=2&student_name=%E5%BC%A0Xi&student_id=2001");
        assertEquals("张Xi", named.get("student_name"));
        assertEquals("apptarget://childrendetail", UrlParser.getPath("appTarget://childrendetail?student_id=12"));
        assertNull(UrlParser.getPath("appTarget://childrendetail"));
    }
}
