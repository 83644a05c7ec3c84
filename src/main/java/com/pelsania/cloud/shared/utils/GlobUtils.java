package com.pelsania.cloud.shared.utils;

import java.util.regex.Pattern;

public class GlobUtils {

  /**
   * Case-insensitive match of a whole e-mail address against a glob where '*' stands for any run
   * of characters and '?' for one, e.g. "*@example.org".
   */
  public static boolean matches(final String email, final String glob) {
    if (email == null || glob == null) {
      return false;
    }
    StringBuilder regex = new StringBuilder();
    for (char c : glob.toCharArray()) {
      if (c == '*') {
        regex.append(".*");
      } else if (c == '?') {
        regex.append('.');
      } else {
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(email).matches();
  }
}
