/*
 * Collects a feedback message and an optional contact string and passes both to the object held in
 * feedbackAgent. On create, the contact field is filled from the "plain" entry of the map reached
 * through feedbackAgent.b(). The send button writes the field back into that map, then gives the
 * description text to the object returned by feedbackAgent.a() and registers a callback on it. The
 * callback posts its toast and finish() through the Handler made in onCreate, which is bound to
 * the main thread's looper. The clear button only empties both fields.
 */
package com.bradevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradevo.R;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.a_2;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity implements OnClickListener {

    private static final String TAG = FeedBackActivity.class.getSimpleName();

    private Context context;

    private a_2 feedbackAgent;

    private Handler handler;

    private EditText descriptionEdit, contactEdit;

    private Button leftButton, rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // Paired with removeEntry(TAG) in onDestroy, so the tag stays registered only while this
        // screen exists.
        ProcessExitManager.getInstance(context).addEntry(TAG);

        handler = new Handler();

        feedbackAgent = new a_2(this);

        setContentView(R.layout.activity_feedback);

        ActionBar actionbar = (ActionBar) findViewById(R.id.action_bar);
        actionbar.leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
                // Uses the same slide-out animation as onBackPressed, so both ways of leaving look
                // alike.
                FeedBackActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        descriptionEdit = (EditText) findViewById(R.id.description);
        contactEdit = (EditText) findViewById(R.id.contact);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // try and load original contact
        try {
            // A null result from b(), or from the map call on it, throws inside this try, and the
            // catch leaves the contact field empty.
            com.umeng.fb.d.f userInfo = feedbackAgent.b();
            Map<String, String> contactInfo = userInfo.b();
            String contact = contactInfo.get("plain");
            contactEdit.setText(contact);
        } catch (Exception e) {
            // Do nothing
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, so a direct call with null has no effect.
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_left:
                    descriptionEdit.setText("");
                    contactEdit.setText("");
                    break;
                case R.id.btn_right:
                    // Only plain spaces are stripped, so tabs or newlines count as text. For
                    // example, "   " becomes "" with length 0, which shows the toast and returns
                    // before the contact is updated or anything is sent.
                    if (descriptionEdit.getText().toString().replace(" ", "").length() == 0) {
                        showToast(R.string.feedback_toast_please_input);
                        return;
                    }

                    // Update contact
                    try {
                        // A missing info object or map is replaced with a new one, so the contact
                        // can still be stored. The "plain" entry is overwritten every time, even
                        // with an empty string.
                        com.umeng.fb.d.f userInfo = feedbackAgent.b();
                        if (userInfo == null) {
                            userInfo = new com.umeng.fb.d.f();
                        }
                        Map<String, String> contactInfo = userInfo.b();
                        if (contactInfo == null) {
                            contactInfo = new HashMap<String, String>();
                        }
                        contactInfo.put("plain", contactEdit.getText().toString());
                        userInfo.a(contactInfo);
                        feedbackAgent.a(userInfo);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    // Send message
                    try {

                        // Kept in its own try, so a failed contact update above does not stop the
                        // message from being sent. If this block fails, no toast appears and the
                        // screen stays open.
                        final com.umeng.fb.d.a conversation = feedbackAgent.a();
                        conversation.a(descriptionEdit.getText().toString());
                        // The screen closes only when the callback's a() runs. Until then the user
                        // stays on the form.
                        conversation.a(new com.umeng.fb.d.a.c() {
                            @Override
                            public void a() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(R.string.feedback_toast_send_complete);
                                        finish();
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                        // Do nothing
                    }
                    break;
            }

        }
    }

    /**
     * Uses the application context, so the toast can still show after finish() closes this
     * activity.
     */
    private void showToast(int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
