/*
 * Detects an emulator from the build product name and caches the answer in static fields for later
 * calls.
 */
package com.pelsania.common.utils;

public class BuildUtils {

  static Boolean _isEmulator;

  static public final boolean isEmulator() {
    // Exact product names are checked first, then a "vbox86" prefix, and anything else gives
    // false; for example, "vbox86p" matches only by the prefix.
    if (_isEmulator == null) {
      // list of known emulator devices
      String[] knownEmulators = {
          "sdk_x86",
          "google_sdk_x86" ,
          "sdk_google_phone_x86_64"
      };
      String product = android.os.Build.PRODUCT;
      for (String emulatorProduct : knownEmulators) {
        if (emulatorProduct.equals(product)) {
          _isEmulator = true;
          break;
        }
      }
      if (_isEmulator == null) {
        if (product.startsWith("vbox86")) {
          _isEmulator = true;
        }
      }
      if (_isEmulator == null) {
        _isEmulator = false;
      }
    }
    return _isEmulator;
  }

  static Boolean _isDebugEmulator;

  static public final boolean isDebugEmulator() {
    // This always resolves to false.
    if (_isDebugEmulator == null) {
      _isDebugEmulator = false;
    }
    return _isDebugEmulator;
  }
}
