/*
 * Shows a list of the device's Google accounts to pick from, or a message when there are none. The
 * owner must call initAccounts before the view is built, because onCreateView reads the stored
 * list and listener only at that point. Tapping a row passes the matching Account to the listener.
 */
package com.pelsania.services.authenticator;

import android.accounts.Account;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsania.services.R;

import java.util.List;

public class AccountSelectionFragment  extends Fragment {

    /**
     * Set only through initAccounts. A null or empty list makes onCreateView show the no-account
     * message instead of the list.
     */
    private List<Account> mAccounts;

    private View mView;
    private AccountSelectionCallbacks mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.crnm_srvc_account_selection, container, false);
        ListView listView = (ListView)mView.findViewById(R.id.listView);

        if(mAccounts != null && mAccounts.size() > 0) {
            final AccountSelectionAdapter adapter = new AccountSelectionAdapter(mView.getContext(), mAccounts);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Account account = adapter.getItem(position);
                    // The listener is null when initAccounts was never called or was given null;
                    // the tap is then ignored.
                    if(mListener != null) {
                        mListener.onAccountSelected(account);
                    }
                }
            });

        } else {
            TextView textView = (TextView)mView.findViewById(R.id.message);
            textView.setText(R.string.crnm_srvc_account_selection_no_google_account_available);
        }

        return mView;
    }

    /**
     * Must be called before the view is created. Later calls do not refresh a list that has
     * already been built.
     */
    public void initAccounts(List<Account> accounts, AccountSelectionCallbacks listener) {
        mAccounts = accounts;
        mListener = listener;
    }

    public interface AccountSelectionCallbacks {
        void onAccountSelected(Account account);
        void onAddAccountSelected();
    }
}
