/*
 * Adapts a list of accounts for a list widget, with one row per account showing its name.
 */
package com.pelsania.services.authenticator;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsania.services.R;

import java.util.List;

/**
 * One row per Google account, showing its name.
 */
public class AccountSelectionAdapter extends ArrayAdapter<Account> {

    public AccountSelectionAdapter(Context context, List<Account> accounts) {
        super(context, R.layout.crnm_srvc_account_item, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the layout, so only its text is reset. Otherwise a new row
        // is inflated without attaching it, because the list attaches it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.crnm_srvc_account_item, parent, false);
        ((TextView) view.findViewById(R.id.accountView)).setText(getItem(position).name);
        return view;
    }
}
