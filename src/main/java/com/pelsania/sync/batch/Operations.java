/*
 * Collects content provider operations in memory and applies them as one batch against the
 * authority a subclass returns. Callers add operations first, then call applyBatch with a
 * resolver.
 */
package com.pelsania.sync.batch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

abstract public class Operations {

  abstract public String getAuthority();

  private ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

  public void addOperation(ContentProviderOperation op) {
    mOperations.add(op);
  }

  public boolean applyBatch(ContentResolver cr) {
    boolean applied = false;
    try {
      // An empty list still counts as applied; remote or apply failures are printed and yield
      // false.
      if (!mOperations.isEmpty()) {
        cr.applyBatch(getAuthority(), mOperations);
      }
      applied = true;
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (OperationApplicationException e) {
      e.printStackTrace();
    }
    return applied;
  }

}
