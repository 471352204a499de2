// Stand-in for the string helper of Alibaba's network library, which no registry serves.
package anet.channel.util;

public class StringUtils {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
