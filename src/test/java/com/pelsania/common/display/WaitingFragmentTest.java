/*
 * Robolectric tests that attach a WaitingFragment to a live activity and check its message view. A
 * message resource set before the view exists must show once the view is created, along with the
 * big clock. A fragment given no message hides the text until a string is set later.
 */
package com.pelsania.common.display;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelsania.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitingFragmentTest {

    private View show(WaitingFragment fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow runs the transaction at once, so getView returns the created view.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void showsTheMessageSetBeforeItsViewExists() {
        WaitingFragment fragment = new WaitingFragment();
        fragment.setMessage(com.pelsania.cronoapp.R.string.crnm_srvc_connecting);
        TextView message = (TextView) show(fragment).findViewById(R.id.messageTextView);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Connecting…", message.getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.clockViewBig).getVisibility());
    }

    @Test
    public void anIdThatWasNeverSetHidesTheMessage() {
        WaitingFragment fragment = new WaitingFragment();
        View view = show(fragment);
        assertEquals(View.GONE, view.findViewById(R.id.messageTextView).getVisibility());

        fragment.setMessage("Later");
        // Setting the message after the view exists must make it visible without recreating the
        // view.
        assertEquals(View.VISIBLE, view.findViewById(R.id.messageTextView).getVisibility());
    }
}
