// Stand-in for the push SDK's util.StringUtil.
package util;

public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
