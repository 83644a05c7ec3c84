package com.pelsania.cloud.shared;

import java.util.regex.Pattern;

/**
 * Ids of categories and communities: lower-case words of letters, digits, '_' and '-', joined by
 * '/' for a sub-category, e.g. "prs" or "prs/xyz".
 */
public class Tag {
  private static final Pattern TAG = Pattern.compile("[a-z0-9_-]+(/[a-z0-9_-]+)*");

  public static boolean validate(final String tag) {
    return tag != null && TAG.matcher(tag).matches();
  }
}
