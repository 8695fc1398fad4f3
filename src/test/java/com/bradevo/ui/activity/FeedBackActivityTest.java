/*
 * Checks the feedback screen's send button. A blank description is refused with a toast and the
 * screen stays open. Real text is sent and the screen finishes, and a fresh instance shows the
 * contact typed into the first. Sending completes asynchronously, so the test polls with the main
 * screen test's waitFor.
 */
package com.bradevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;

import com.bradevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendsTheDescriptionAndKeepsTheContact() throws Exception {
        final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText description = (EditText) feedback.findViewById(R.id.description);
        ((EditText) feedback.findViewById(R.id.contact)).setText("me@example.com");

        // Whitespace alone counts as empty input.
        description.setText("  ");
        feedback.findViewById(R.id.btn_right).performClick();
        assertEquals(app.getString(R.string.feedback_toast_please_input), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        description.setText("The preview is blank");
        feedback.findViewById(R.id.btn_right).performClick();
        // The screen finishes only after the send completes, so finishing is the signal to wait
        // for.
        MainActivityTest.waitFor(() -> feedback.isFinishing());
        assertEquals(app.getString(R.string.feedback_toast_send_complete), ShadowToast.getTextOfLatestToast());

        // A second instance built from scratch shows the contact typed earlier, so that value is
        // kept outside the first activity.
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals("me@example.com", ((EditText) again.findViewById(R.id.contact)).getText().toString());
    }
}
