/*
 * Shows the failure screen with a continue button that calls the host's onFailureSelected. init
 * stores that listener and builds a message from the sync result, so it must run before the button
 * is tapped.
 */
package com.pelsania.cronoapp.firstlaunch;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelsania.cronoapp.R;
import com.pelsania.sync.PelsaniaSyncResult;

public class FailureFragment extends Fragment {

    public interface FailureCallbacks {
        void onFailureSelected();
    };

    private View mView;
    private FailureCallbacks mListener;
    /**
     * Stays null until init sets it.
     */
    private String mForceMessage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.first_fail_layout, container, false);

        Button continueButton = (Button) mView.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onFailureSelected();
            }
        });

        if (mForceMessage != null) {
        }

        return mView;
    }

    /**
     * A null result gives a fixed text; otherwise the text is "Exception: " followed by the
     * result's error message.
     */
    public void init(FailureCallbacks listener, PelsaniaSyncResult syncResult) {
        mListener = listener;
        if (syncResult == null) {
            mForceMessage = "No result code :/";
        } else {
            mForceMessage = "Exception: " + syncResult.getErrorMessage();
        }
    }

};
