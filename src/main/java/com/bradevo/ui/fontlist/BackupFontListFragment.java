/*
 * Lists backup fonts in a ListView, filling it from a BackupFontCollector and redrawing it when
 * MessageHandler receives a change message from the collector. Loading depends on two flags from
 * LoadAwareFragment: requestLoad records that a load is wanted and fills the list at once only if
 * the view exists, otherwise onCreateView does it. Typed filter text goes to the collector, a tap
 * opens a preview of the entry, and onDestroy releases the ads and detaches from the collector.
 */
package com.bradevo.ui.fontlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.ads.MediavAds;
import com.bradevo.collector.BackupFontCollector;
import com.bradevo.settings.SettingsStore;
import com.bradevo.entry.BackupFontEntry;
import com.bradevo.ui.activity.BackupFontPreviewActivity;
import com.bradevo.ui.dialog.AboutDialog;
import com.bradevo.ui.widget.ActionBar;

import java.util.ArrayList;

public class BackupFontListFragment extends LoadAwareFragment implements
        TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = BackupFontListFragment.class
            .getSimpleName();

    private Context            context;
    private ListView            listView;
    private EditText filterEdit;
    private FontListAdapter     adapter;
    private BackupFontCollector fontCollector;
    /**
     * Registered with the collector in onCreate and unregistered in onDestroy, so collector
     * messages reach it between those two callbacks.
     */
    final MessageHandler        handler = new MessageHandler();
    private AdsController adsController = new MediavAds();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the application context rather than the activity. onAttach runs before onCreate,
        // so the collector and adapter built there get a non-null context.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontCollector = new BackupFontCollector(context);
        // Refreshes started by the collector arrive through this handler, while requestLoad calls
        // reloadList directly.
        fontCollector.addListener(handler);
        adapter = new FontListAdapter(context);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where fontCollector was never assigned.
        adsController.release();
        if (fontCollector != null) {
            fontCollector.removeListener(handler);
            fontCollector.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_backup_font_list,
                container, false);

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AboutDialog.showAbout(activity);
                }
            }
        });
        // The action bar passes typed text to the same afterTextChanged as the filter field, so
        // both paths set the collector filter.
        actionBar.addTextWatcher(this);

        filterEdit = (EditText) view.findViewById(R.id.filter_edit_text);
        // bit 0x20 of the local font extra info enables the filter field
        final int filterExtra = SettingsStore
                .getInt(context, "local_font_extra_info", 0)
                & 0x20;
        // For example, a stored 0x21 masks to 0x20 and shows the field, and 0x01 masks to 0 and
        // hides it. With nothing stored, the default 0 hides it. Only a visible field gets the
        // text listener.
        if (filterExtra != 0) {
            filterEdit.setVisibility(View.VISIBLE);
            filterEdit.requestFocus();
            filterEdit.addTextChangedListener(this);
        } else {
            filterEdit.setVisibility(View.GONE);
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        final TextView emptyView = (TextView) view.findViewById(R.id
                .list_empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        adsController.attachToFragment(this, view);

        // Set only after the adapter is attached. A load requested while no view existed runs now,
        // because loadPending stays set until cancelLoad clears it.
        viewCreated = true;
        if (loadPending) {
            requestLoad();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a requestLoad made before the next onCreateView only records the
        // request.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public final void requestLoad() {
        super.requestLoad();
        if (viewCreated) {
            reloadList();
        }
    }

    @Override
    public final void cancelLoad() {
        super.cancelLoad();
    }

    public final void reloadList() {
        // Replaces the adapter's list with the collector's result, then notifies the ListView so
        // that the rows and the empty view redraw. The adapter keeps this same list object.
        final ArrayList<BackupFontEntry> items = fontCollector.loadFonts();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            final int position, long id) {
        // getItemAt gives null for a position past the end, and getActivity gives null once the
        // fragment is detached; in either case the tap does nothing.
        BackupFontEntry entry = adapter.getItemAt(position);
        if (entry != null) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, BackupFontPreviewActivity.class);
                // The preview receives the entry's metaPath under this key, and the slide
                // animations replace the default transition.
                intent.putExtra("extra_font_data", entry.metaPath);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
            final View view, final int position, final long id) {
        adapter.getItemAt(position);
        return false;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Only the filter changes here; the list shows the result the next time reloadList runs.
        fontCollector.setFilter(s.toString());
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {

    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so reloadList runs on that
     * thread. Only what 1 with arg1 2 (list changed) or 4 (scan finished and sorted) reloads; every
     * other message is ignored.
     */
    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 2:
                        case 4:
                            reloadList();
                            return;
                        default:
                            return;
                    }

                default:
                    break;
            }
        }
    }
}
