/*
 * Collects alternating keys and values into a map, creating an insertion-ordered map when none is
 * given.
 */
package com.gg.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamUtil {

    /**
     * 把 key, value 成对放入 map，map 为 null 时新建一个
     */
    public static Map<Object, Object> arrayToMap(Map<Object, Object> map, Object... keyValues) {
        Map<Object, Object> result = map == null ? new LinkedHashMap<>() : map;
        // Takes pairs two at a time, so a trailing key without a value is dropped: ("a", 1, "b")
        // yields {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            result.put(keyValues[i], keyValues[i + 1]);
        }
        return result;
    }

}
