/*
 * Collects named key/value pairs for one log line, and prints nested maps inside their parent.
 */
package com.pelsania.common.utils;

import com.pelsania.common.log.Log;

import java.util.HashMap;
import java.util.Map;

public class LogMapUtils {

  static public class LogMap {
    private Map<String, Object> map = new HashMap<>();
    public String name;

    public LogMap() {
    }

    public LogMap(final String name) {
      this.name = name;
    }

    public void put(final String key, final String value) {
      put(key, (Object)value);
    }

    public void put(final String key, final Integer value) {
      put(key, (Object)value);
    }

    public void put(final String key, final LogMap map) {
      put(key, (Object)map);
    }

    /**
     * The public overloads limit values to String, Integer or LogMap, and this method does the
     * storing for all of them.
     */
    private void put(final String key, final Object value) {
      this.map.put(key, value);
    }

    public Map<String, Object> toMap() {
      // Returns the live map, so changes made through it show up in later dumps.
      return map;
    }

    public void dump(final String tag) {
      Log.i(tag, toString());
    }

    @Override
    public String toString() {
      // For example, name "req" with a single entry a=1 gives "req: {a=1}".
      return name != null && !name.isEmpty() ? name + ": " + map.toString() : map.toString();
    }
  }

}
