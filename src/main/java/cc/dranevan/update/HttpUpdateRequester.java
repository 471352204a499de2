/*
 * Sends one blocking HTTP request to the given URL, asking for JSON. It uses a GET when no body
 * was supplied and a form-encoded POST of the bytes otherwise. A 200 response is read as text and
 * passed to onResult. Any other status or an IOException goes to onError, and the connection is
 * disconnected in finally.
 */
package cc.dranevan.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求更新服务器数据
 *
 */

public class HttpUpdateRequester implements UpdateRequester {

    /**
     * Request body fixed at construction; null selects GET.
     */
    final byte[] body;


    public HttpUpdateRequester() {
        this.body = null;
    }

    public HttpUpdateRequester(byte[] body) {
        this.body = body;
    }

    @Override
    public void request(UpdateResultCallback callback, String url) {
        HttpURLConnection connection = null;
        try {
            URL newUrl = new URL(url);
            connection = (HttpURLConnection) newUrl.openConnection();
            connection.setRequestProperty("Accept", "application/json");
            if (body == null) {
                connection.setRequestMethod("GET");
                connection.connect();
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Redirects are not followed for POST, so a redirect status reaches onError as a
                // non-200 code.
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                connection.getOutputStream().write(body);
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                callback.onResult(StreamUtils.read(input));
            } else {
                // The status code becomes the message, e.g. 404 gives UpdateResult(2005, "404").
                callback.onError(new UpdateResult(2005, connection.getResponseCode() + ""));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Also covers a malformed URL string, since MalformedURLException is an IOException.
            callback.onError(new UpdateResult(UpdateResult.CHECK_NETWORK_IO));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
