/*
 * Parses row ids from a content Uri and pairs a where clause with its arguments.
 */
package com.pelsania.common.utils;

import android.net.Uri;

public class DbUtils {

  public static final long INVALID_ID = -1;

  public static long parseId(final Uri uri) {
    long ret = INVALID_ID;
    try {
      ret = Long.parseLong(uri.getLastPathSegment());
    } catch (Exception e) {}
    return ret;
  }

  public static class Selection {
    public String where;
    public String[] args;

    public Selection(final String where) {
      this(where, new String[0]);
    }

    public Selection(final String where, final String[] args) {
      this.where = where;
      this.args = args;
    }
  }

}
