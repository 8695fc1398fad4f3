/*
 * Shows the root help layout; the action bar's left button and Back both close it with a slide to
 * the right. Its tag is added to ProcessExitManager in onCreate and removed in onDestroy, with the
 * application context kept in context used for both calls. The search button opens a web search in
 * whatever activity handles the view intent.
 */
package com.bradevo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bradevo.R;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Explains root access and how to get it; a button searches the web for rooting this device model.
 */
public class RootHelpActivity extends Activity implements View.OnClickListener {

    private static final String TAG = RootHelpActivity.class.getSimpleName();

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_root_help);

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        findViewById(R.id.btn_serach_my_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // v may be null, and any other id does nothing.
        if (v != null && v.getId() == R.id.btn_serach_my_device) {
            // A web search for rooting this model, e.g. "Pixel 7 root".
            Uri uri = Uri.parse("https://www.google.com/search?q=" + Uri.encode(Build.MODEL + " root"));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignore) {
                // No browser: nothing to open.
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent is told of every resume and pause of this screen.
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
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the default close gets the same left-to-right animation as the
        // action bar button.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
