package com.pelsania.sync.batch;

/**
 * The authority must equal the one the app's provider declares, or applyBatch fails to find a
 * provider.
 */
public class CronoOperations extends Operations {
  @Override
  public String getAuthority() {
    return "com.pelsania.cronoapp.provider";
  }
}
