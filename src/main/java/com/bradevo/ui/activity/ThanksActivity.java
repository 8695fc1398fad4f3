/*
 * Shows the thanks layout with two buttons, each opening an address read from a string resource
 * through openAddress. The action bar's left button and Back close the screen with a slide to the
 * right. Its tag is added to ProcessExitManager in onCreate and removed in onDestroy, and
 * MobclickAgent is told of each resume and pause.
 */
package com.bradevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bradevo.R;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Thanks the helpers; its buttons open the translation and donation addresses, which the strings
 * thanks_translate_hint and thanks_donate_hint give.
 */
public class ThanksActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ThanksActivity.class.getSimpleName();

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_thanks);

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        findViewById(R.id.btn_translate).setOnClickListener(this);
        findViewById(R.id.btn_donate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Clicks from any other view fall to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_translate:
                openAddress(R.string.thanks_translate_hint);
                break;
            case R.id.btn_donate:
                openAddress(R.string.thanks_donate_hint);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the string resource as a URI and hands it to any activity that views it; addressId
     * must name a string resource.
     */
    private void openAddress(int addressId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(addressId))));
        } catch (Exception ignore) {
            // Nothing handles the address.
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same application context and tag as onCreate, so the entry added there is the
        // one removed.
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
