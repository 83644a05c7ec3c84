/*
 * Reads typed values from a Bundle without null checks at the call site: each getter first asks
 * containsKey, which is false for a null bundle, and returns null or a caller default when the key
 * is absent. The two-bundle overloads try the first bundle and fall back to the second only when
 * the first yields null.
 */
package com.pelsania.common.utils;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BundleUtils {

  static public String toString(final Bundle bundle) {
    String ret;
    if (bundle != null) {
      // Copies every entry into a HashMap so that the map's toString renders the bundle's contents
      // as key=value pairs.
      Map<String, Object> map = new HashMap<>();
      for (String key : bundle.keySet()) {
        map.put(key, bundle.get(key));
      }
      ret = map.toString();
    } else {
      ret = StringUtils.toString(bundle);
    }
    return ret;
  }

  static public Bundle getExtras(Intent intent) {
    return intent == null ? null : intent.getExtras();
  }

  static public String toString(Intent intent) {
    return toString(intent == null ? null : getExtras(intent));
  }

  static public String getString(final Bundle bundle, final String key) {
    return getString(bundle, key, null);
  }

  static public String getString(final Bundle bundle, final String key, final String def) {
    // A key that is present but holds a null value still returns null, not def.
    return containsKey(bundle, key) ? bundle.getString(key) : def;
  }

  static public boolean containsKey(final Bundle bundle, final String key) {
    return bundle != null && bundle.containsKey(key);
  }

  static public Long getLong(final Bundle bundle, final String key) {
    // Boxing the result lets null mean absent, which keeps it apart from a stored 0.
    return containsKey(bundle, key) ? bundle.getLong(key) : null;
  }

  static public Boolean getBoolean(final Bundle bundle, final String key) {
    return containsKey(bundle, key) ? bundle.getBoolean(key) : null;
  }

  static public boolean getBoolean(final Bundle bundle, final String key, final boolean def) {
    return containsKey(bundle, key) ? bundle.getBoolean(key, def) : def;
  }

  static public boolean isTrue(final Bundle bundle, final String key) {
    return getBoolean(bundle, key, false);
  }

  static public boolean isFalse(final Bundle bundle, final String key) {
    // True only when the key exists and holds false; a missing key counts as true and so gives
    // false.
    return !getBoolean(bundle, key, true);
  }

  static public Integer getInt(final Bundle bundle, final String key) {
    return containsKey(bundle, key) ? bundle.getInt(key) : null;
  }

  static public int getInt(final Bundle bundle, final String key, final int def) {
    return containsKey(bundle, key) ? bundle.getInt(key) : def;
  }

  static public String getString(final Bundle bundleA, final Bundle bundleB, final String key) {
    String ret = getString(bundleA, key);
    // For strings, a key present in bundleA with a null value also falls through to bundleB.
    if (ret == null) {
      ret = getString(bundleB, key);
    }
    return ret;
  }

  static public Long getLong(final Bundle bundleA, final Bundle bundleB, final String key) {
    Long ret = getLong(bundleA, key);
    if (ret == null) {
      ret = getLong(bundleB, key);
    }
    return ret;
  }

  static public Boolean getBoolean(final Bundle bundleA, final Bundle bundleB, final String key) {
    Boolean ret = getBoolean(bundleA, key);
    if (ret == null) {
      ret = getBoolean(bundleB, key);
    }
    return ret;
  }

  static public boolean getBoolean(final Bundle bundleA, final Bundle bundleB, final String key, final boolean def) {
    Boolean ret = getBoolean(bundleA, key);
    if (ret == null) {
      ret = getBoolean(bundleB, key);
    }
    // def applies only when neither bundle has the key; for example, a key absent in A and false
    // in B gives false.
    if (ret == null) {
      ret = def;
    }
    return ret;
  }
}
