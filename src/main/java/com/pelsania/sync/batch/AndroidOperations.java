/*
 * Targets the collected batch at the Android calendar provider's authority.
 */
package com.pelsania.sync.batch;

import android.provider.CalendarContract;

public class AndroidOperations extends Operations {
  @Override
  public String getAuthority() {
    return CalendarContract.AUTHORITY;
  }
}
