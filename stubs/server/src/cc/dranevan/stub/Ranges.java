// Part of the server stand-in (see StubServer): answers a "Range: bytes=N-" request with the
// rest of the file, as a download that resumes needs.
package cc.dranevan.stub;

import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;

class Ranges {
    static byte[] apply(HttpExchange exchange, byte[] file) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            return file;
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ends[0].trim());
        int to = ends.length > 1 && !ends[1].trim().isEmpty() ? Integer.parseInt(ends[1].trim()) : file.length - 1;
        from = Math.min(from, file.length);
        to = Math.min(to, file.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        return Arrays.copyOfRange(file, from, Math.max(from, to + 1));
    }
}
