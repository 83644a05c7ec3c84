package com.pelsania.sync;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.pelsania.common.utils.LogMapUtils;
import com.pelsania.services.api.PelsaniaCloudException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.util.ArrayList;

/**
 * Outcome of one syncer or of a whole sync, merged step by step. Once SYNC_FAILED, neither merging
 * nor setSyncSuccessful clears it.
 */
public class PelsaniaSyncResult {

    public enum ResultType {
        UNKNOWN, // method must be called first
        NO_SYNC_REQUIRED, // but computation may have been done
        SYNC_DONE_SUCCESSFULLY,
        SYNC_FAILED
    }

    private SyncerStat mSyncerStat;
    private ResultType mResultType;
    private Exception mException;
    private boolean mRequiresNotification;
    private ArrayList<String> mNewCategories, mDeletedCategories;
    private String mErrorMessage;

    public PelsaniaSyncResult(){
        mSyncerStat = new SyncerStat();
        mResultType = ResultType.UNKNOWN;
        mRequiresNotification = false;
        mNewCategories = new ArrayList<String>();
        mDeletedCategories = new ArrayList<String>();
    }



    // Result Type management

    public void setNoSyncRequired() {
        // no result yet set
        if (mResultType == ResultType.UNKNOWN) {
            mResultType = ResultType.NO_SYNC_REQUIRED;
        }
        //else keep the existing state
    }

    // a failure already set is kept
    public void setSyncSuccessful() {
        if (mResultType != ResultType.SYNC_FAILED) {
            mResultType = ResultType.SYNC_DONE_SUCCESSFULLY;
        }
    }

    // called by all functions that abort the sync in case of error
    public void setSyncError(Exception e) {
        // Overrides any earlier state, including success.
        mResultType = ResultType.SYNC_FAILED;
        mException = e;
    }

    public Exception getException() {
        return mException;
    }


    // COMMON Functions on Result Type

    public boolean success() {
        // UNKNOWN counts as neither success nor failure.
        return mResultType == ResultType.NO_SYNC_REQUIRED
                || mResultType == ResultType.SYNC_DONE_SUCCESSFULLY;
    }

    public boolean failure() {
        return mResultType == ResultType.SYNC_FAILED;
    }


    // Notification

    public void setRequiresNotification() {
        mRequiresNotification = true;
    }

    public boolean requiresNotification() {
        return mRequiresNotification;
    }


    // Merge Result / i.e. user/category syncer

    public void mergeFromOther(PelsaniaSyncResult other) {

        // if any one requires, then the merge too
        mRequiresNotification |= other.mRequiresNotification;

        // if failure, then the result is failure, because test would prevent to do other sync
        // if one not unknown, and the other sucess then sucess
        // otherwise keep this result
        if (mResultType == ResultType.UNKNOWN) {
            // Merge precedence: UNKNOWN takes the other side, FAILED beats anything, and
            // SYNC_DONE_SUCCESSFULLY beats NO_SYNC_REQUIRED. E.g. NO_SYNC_REQUIRED merged with
            // SYNC_DONE_SUCCESSFULLY gives SYNC_DONE_SUCCESSFULLY, and the reverse order gives the
            // same.
            mResultType = other.mResultType;
        } else if (other.mResultType == ResultType.UNKNOWN) {
            ;
        } else if (mResultType == ResultType.SYNC_FAILED) {
            ;
        } else if (other.mResultType == ResultType.SYNC_FAILED) {
            mResultType = ResultType.SYNC_FAILED;
        } else if (mResultType == ResultType.NO_SYNC_REQUIRED) {
            if (other.mResultType == ResultType.SYNC_DONE_SUCCESSFULLY) {
                mResultType = ResultType.SYNC_DONE_SUCCESSFULLY;
            }
        }
        // tricky case: SYNC_DONE_SUCCESSFULLY, SYNC_DONE_SUCCESSFULLY keeps the first result

        // merge the categories on following/unfollowing to forceFollow (so events of recently followed categories pop up)
        mNewCategories.addAll(other.mNewCategories);
        // Lists are appended as they are, so a category reported by two syncers appears twice.
        mDeletedCategories.addAll(other.mDeletedCategories);

        // merge error messages
        if (mErrorMessage == null) {
            // Merged messages are joined with " | ", e.g. "a" and "b" give "a | b".
            // addErrorMessage joins with a newline instead.
            mErrorMessage = other.mErrorMessage;
        } else if (other.mErrorMessage != null) {
            // merge
            mErrorMessage = mErrorMessage + " | " + other.mErrorMessage;
        }

        // stat
        mSyncerStat.add(other.getStat());


    }

    // Handling error


    public UserRecoverableAuthException getUserRecoverableAuthException() {

        // Looks one level into a PelsaniaCloudException for its cause; any other exception is
        // checked as it is. Returns null when no matching auth exception is found.
        Exception e = mException;
        if (e instanceof  PelsaniaCloudException) {
            e = (Exception)e.getCause();
        }
        if (e == null || (e instanceof UserRecoverableAuthException == false)) e = null;
        return (UserRecoverableAuthException) e;
    }

    public UserRecoverableAuthIOException getUserRecoverableAuthIOException() {

        Exception e = mException;
        if (e instanceof  PelsaniaCloudException) {
            e = (Exception)e.getCause();
        }
        if (e == null || (e instanceof UserRecoverableAuthIOException == false)) e = null;
        return (UserRecoverableAuthIOException) e;
    }

    public void handleRecoverableException(Context context) {
        // A null context does nothing. At most one of the two prompts below can start, since both
        // read the same single exception.
        if (context != null) {

            UserRecoverableAuthException recoverableException = getUserRecoverableAuthException();
            if (recoverableException != null) {
                try {
                    // Outside an Activity, as in the sync service, the new-task flag is needed.
                    Intent intent = recoverableException.getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // TODO deal with ActivityNotFound
                    e.printStackTrace();
                }
            }

            UserRecoverableAuthIOException recoverableIOException = getUserRecoverableAuthIOException();
            if (recoverableIOException != null) {
                try {
                    // Explicitly caught, so use startActivity() instead of startActivityForResult()
                    Intent intent = recoverableIOException.getIntent();
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags the intent already
                    // carried.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // TODO deal with ActivityNotFound
                    e.printStackTrace();
                }
            }
        }
    }


    // Stats

    public SyncerStat getStat() {
        return mSyncerStat;
    }

    /**
     * Only stats and type are included; messages and categories are left out.
     */
    LogMapUtils.LogMap toDebugMap() {
        LogMapUtils.LogMap map = new LogMapUtils.LogMap();
        map.put("stat", mSyncerStat.toDebugMap());
        map.put("type", mResultType.toString());
        return map;
    }

    @Override
    public String toString() {
        return toDebugMap().toString();
    }

    public void addNewCategory(String cat) {
        mNewCategories.add(cat);
    }

    public void addDeletedCategory(String cat) {
        mDeletedCategories.add(cat);
    }

    /**
     * Returns the live list, so changes made by the caller alter this result.
     */
    public ArrayList<String> getNewCategories() {
        return mNewCategories;
    }

    public ArrayList<String> getDeletedCategories() {
        return mDeletedCategories;
    }

    public void addErrorMessage(String msg) {
        if (mErrorMessage == null) {
            mErrorMessage = msg;
        } else {
            mErrorMessage = mErrorMessage + "\n " + msg;
        }

    }

    public String getErrorMessage() {
        // Never returns null.
        return mErrorMessage == null ? "no error message" : mErrorMessage;
    }
}
