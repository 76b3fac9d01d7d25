// Stand-in for the push SDK's util.JsonMap: a map of JSON values.
package util;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class JsonMap extends LinkedHashMap<String, Object> {
    public JSONObject toJson() {
        return new JSONObject(this);
    }
}
