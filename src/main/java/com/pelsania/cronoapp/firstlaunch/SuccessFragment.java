package com.pelsania.cronoapp.firstlaunch;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelsania.cronoapp.R;

/**
 * Success screen of the first launch, whose continue button lets the host go on.
 */
public class SuccessFragment extends Fragment {

    public interface SuccessCallbacks {
        void onSuccessSelected();
    };

    private SuccessCallbacks mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_success, container, false);

        Button continueButton = (Button) view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onSuccessSelected();
            }
        });

        return view;
    }

    /**
     * Must be called before the continue button is used.
     */
    public void init(SuccessCallbacks listener) {
        mListener = listener;
    }
};
