// Stand-in for the push SDK's util.JsonUtil: a JsonMap as JSON text.
package util;

public class JsonUtil {
    public static String stringify(JsonMap map) {
        return map.toJson().toString();
    }
}
