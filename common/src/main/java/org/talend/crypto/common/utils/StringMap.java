/*
 * An insertion-ordered String-to-String map; the copy constructor and of() both copy the given
 * map's entries in that map's iteration order.
 */
package org.talend.crypto.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringMap extends LinkedHashMap<String, String> {

    public StringMap() {
        super();
    }

    public StringMap(Map<String, String> map) {
        super(map);
    }

    public static StringMap of(Map<String, String> map) {
        return new StringMap(map);
    }

}
