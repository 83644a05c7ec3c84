/*
 * Holds a DEBUG flag that stays false until some code sets it.
 */
package com.pelsania.common.utils;

public class PelsaniaBuildConfig { // BuildConfig

  static public boolean DEBUG = false;
}
