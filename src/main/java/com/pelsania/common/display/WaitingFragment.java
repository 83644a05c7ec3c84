/*
 * Shows a waiting screen: a layout with two clock views that start rotating once the view exists,
 * plus an optional message line. A message can be set before or after the view is created; it is
 * stored either as a resource id or as a string, and onCreateView re-applies whichever was set
 * last.
 */
package com.pelsania.common.display;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelsania.common.R;

public class WaitingFragment extends Fragment {
    private View mView;
    private int mMessageId;
    private String mMessageString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.waiting_message_layout,
                container, false);

        // A null string means the int setter was called last, or neither was, so the id is used;
        // with no setter call the id is 0 and the text is hidden.
        if (mMessageString != null) {
            setMessage(mMessageString);
        }
        else {
            setMessage(mMessageId);
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View clockViewBig = view.findViewById(R.id.clockViewBig);
        clockViewBig.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.clockrotationfast));
        View clockViewSmall = view.findViewById(R.id.clockViewSmall);
        clockViewSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.clockrotation));
    }

    public void setMessage(int resId) {
        mMessageId = resId;
        mMessageString = null;
        if (mView != null) {
            // Ids of zero or below, including the -1 stored by the string setter, hide the text
            // instead of resolving a resource.
            if (resId <= 0) {
                applySetMessage(null);
            }
            else {
                String message = mView.getContext().getString(resId);
                applySetMessage(message);
            }
        }
    }

    public void setMessage(String message) {
        // -1 marks that the string, not an id, is the current message.
        mMessageId = -1;
        mMessageString = message;
        if (mView != null) {
            applySetMessage(message);
        }
    }

    private void applySetMessage (final String message) {
        final TextView messageTextView = (TextView) mView.findViewById(R.id.messageTextView);
        if (message != null) {
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the empty line takes no space in the layout.
            messageTextView.setVisibility(View.GONE);
        }
    }
}
