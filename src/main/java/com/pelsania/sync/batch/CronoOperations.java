/*
 * Sends the collected batch to the authority declared in PelsaniaContract.
 */
package com.pelsania.sync.batch;

import com.pelsania.sync.provider.PelsaniaContract;

public class CronoOperations extends Operations {
  @Override
  public String getAuthority() {
    return PelsaniaContract.AUTHORITY;
  }
}
