/*
 * Shows the local font files in a ListView fed by a LocalFontAdapter, whose items come from a
 * LocalFontCollector that is created in onCreate and cancelled in onDestroy. The collector reports
 * through RefreshHandler, and each reload pulls a fresh list from the collector into the adapter.
 * Display options are bit flags saved under local_font_extra_info and the sort order is saved
 * under local_font_sort_by. The action bar buttons, the menu dialog and onStart all read and write
 * these settings directly instead of sharing fields. Text typed in the filter box or the action
 * bar is handed to the collector as its filter.
 */
package com.bradevo.ui.fontlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.ads.MediavAds;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.activity.LocalFontPreviewActivity;
import com.bradevo.ui.dialog.AboutDialog;
import com.bradevo.ui.widget.ActionBar;

import java.util.ArrayList;

/**
 * Lists the font files in the local folder. The list is rebuilt from the collector when
 * RefreshHandler gets a change message, when a load is requested while the view exists, and when
 * the menu dialog changes a display option.
 */
public class LocalFontListFragment extends LoadAwareFragment implements
        TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = LocalFontListFragment.class
            .getSimpleName();

    private ListView listView;
    private EditText filterEdit;
    private LocalFontAdapter adapter;
    private LocalFontCollector fontCollector;
    // sort scheme: 1 = name, 2 = size, 4 = time
    private int sortBy = 1;
    /**
     * Holds the application context, set in onAttach. The collector, the adapter and every
     * settings call use it, so nothing that reads it may run before onAttach.
     */
    Context context;
    /**
     * Registered with the collector in onCreate and unregistered in onDestroy, so collector
     * messages reach reloadFonts only while the fragment is alive.
     */
    final RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Attached to the inflated view in onCreateView and released in onDestroy.
     */
    private AdsController adsController = new MediavAds();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context rather than the activity, so the stored reference is not
        // tied to one activity instance.
        context = activity.getApplicationContext();
        // Loads the saved sort order so that onStart re-sorts only when the setting has changed
        // since then. A missing setting yields 4, which replaces the field's initial 1.
        sortBy = SettingsStore.getInt(context,
                "local_font_sort_by",
                4);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because it needs the context from onAttach. The handler is added at once, so
        // it hears about every change from the first load on.
        fontCollector = new LocalFontCollector(context);
        fontCollector.addListener(refreshHandler);
        // Created before any view exists, so onCreateView can set it on the ListView directly.
        adapter = new LocalFontAdapter(context);
    }

    @Override
    public void onDestroy() {

        adsController.release();
        // Unregisters the handler first and then cancels the collector, so later collector reports
        // are no longer routed to reloadFonts in this fragment.
        if (fontCollector != null) {
            fontCollector.removeListener(refreshHandler);
            fontCollector.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_local_font_list,
                container, false);
        // initialize the action bar
        ActionBar actionbar = (ActionBar) root.findViewById(R.id.action_bar);
        // getActivity returns null once the fragment is detached, and the click is then ignored.
        actionbar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AboutDialog.showAbout(activity);
                }
            }

        });
        actionbar.addRightButton(R.drawable.ic_action_search,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the flags fresh on every press; an unset value counts as 2.
                        // Example: 2 becomes 2 | 0x20 = 34, which shows the box, and a second
                        // press turns 34 into 34 & ~0x20 = 2, which hides it. Other bits are kept.
                        int extraInfo = SettingsStore.getInt(context,
                                "local_font_extra_info",
                                2);

                        // bit 0x20 toggles the search box
                        if ((extraInfo & 0x20) == 0) {
                            extraInfo = (extraInfo | 0x20);
                            SettingsStore.putInt(context,
                                    "local_font_extra_info",
                                    extraInfo);
                        } else {
                            extraInfo = (extraInfo & (~0x20));
                            SettingsStore.putInt(context,
                                    "local_font_extra_info",
                                    extraInfo);
                        }

                        // Applies the new flag at once; the menu dialog's search checkbox calls
                        // the same method.
                        updateFilterVisibility();
                    }

                });

        actionbar.addRightButton(R.drawable.ic_action_menu,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            MoreMenuDialog menuDialog = new MoreMenuDialog(
                                    activity);
                            // The dialog is shown only while the host activity is not finishing.
                            if (!activity.isFinishing()) {
                                menuDialog.show();
                            }
                        }
                    }

                });

        // The fragment also watches the action bar's text, so afterTextChanged sets the collector
        // filter from either input.
        actionbar.addTextWatcher(this);

        filterEdit = (EditText) root.findViewById(R.id.filter_edit_text);

        // Must come after filterEdit is assigned, because it changes that view's visibility.
        updateFilterVisibility();

        listView = (ListView) root.findViewById(android.R.id.list);
        TextView emptyView = (TextView) root
                .findViewById(R.id.list_empty_view);
        // The ListView shows this text view instead of rows whenever the adapter holds zero items.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        // load and display the ad if necessary
        adsController.attachToFragment(LocalFontListFragment.this, root);

        // A load requested before the view existed is replayed here. requestLoad then sees
        // viewCreated set to true and calls reloadFonts.
        viewCreated = true;
        if (loadPending) {
            requestLoad();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so a requestLoad made between view teardown and recreation does not call
        // reloadFonts.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public final void requestLoad() {
        // The base class is told first. The fonts are reloaded only when the view exists;
        // otherwise the loadPending check in onCreateView replays the request.
        super.requestLoad();
        if (viewCreated) {
            reloadFonts();
        }
    }

    @Override
    public final void cancelLoad() {
        super.cancelLoad();
    }

    /**
     * change the filter edit text visibility by the option information.
     */
    final void updateFilterVisibility() {
        int extraInfo = SettingsStore.getInt(context,
                "local_font_extra_info",
                2);
        // Bit 0x20 alone decides visibility. The default value 2 has it clear, so the box stays
        // hidden until it is turned on. When the box is shown it takes focus and the fragment is
        // registered as its text watcher.
        if ((extraInfo & 0x20) == 0) {
            filterEdit.setVisibility(View.GONE);
        } else {
            filterEdit.setVisibility(View.VISIBLE);
            filterEdit.requestFocus();
            filterEdit.addTextChangedListener(this);
        }
    }

    /**
     * refresh the font list from the collector.
     */
    public final void reloadFonts() {
        // Replaces the adapter's items with the collector's current list and redraws synchronously
        // on the calling thread.
        ArrayList<LocalFontEntry> items = fontCollector.loadFonts();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LocalFontEntry font = adapter.getItemAt(position);
        // getItemAt may return null for the position, and then the click does nothing.
        if (font != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent preview = new Intent(activity,
                        LocalFontPreviewActivity.class);
                // The entry's apkPath is the only data passed to the preview screen, under the key
                // extra_font_data.
                preview.putExtra("extra_font_data",
                        font.apkPath);
                activity.startActivity(preview);
                activity.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The field holds the value read at attach time or at the last start, so only a change
        // saved since then triggers a re-sort. Example: the field is 4 and the menu saved 1, so
        // this start stores 1 and calls sortByName. A value other than 1, 2 or 4 updates the field
        // but calls no sort.
        int newSortBy = SettingsStore.getInt(context,
                "local_font_sort_by",
                4);
        if (newSortBy != sortBy) {
            sortBy = newSortBy;
            switch (sortBy) {
            case 1:
                fontCollector.sortByName();
                break;
            case 2:
                // Value 2 is the menu's size option.
                fontCollector.sortBySize();
                break;
            case 4:
                fontCollector.sortByTime();
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reacts only to what == 1 with arg1 equal to 2 or 4, and both cases reload the list. Every
     * other message is ignored.
     */
    final class RefreshHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                case 2:
                    reloadFonts();
                    break;
                case 4:
                    reloadFonts();
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Side menu for the display flags and the sort order. It reads the settings when it is built,
     * so each new dialog reflects the current values, and each change is written straight back.
     */
    final class MoreMenuDialog extends Dialog implements DialogInterface.OnKeyListener,
            View.OnClickListener {

        public MoreMenuDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_menu_local_font_more);
            // Not cancelable, so the back key does not cancel it by default; onKey dismisses it
            // when back is released. A touch outside still closes it.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);
            Window window = getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            window.setWindowAnimations(R.style.menu_dailog_anim);

            // Read once, only to set the initial checkbox states.
            int extraInfo = SettingsStore.getInt(
                    LocalFontListFragment.this.context,
                    "local_font_extra_info",
                    2);

            // bit 2: font size, bit 4: font time, bit 0x20: search box
            CheckBox checkBox = (CheckBox) findViewById(R.id.extra_info_font_size);
            // The checked state is set before the listener is attached, so the initial state does
            // not trigger a write or a reload.
            checkBox.setChecked((extraInfo & 2) != 0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Re-reads the flags instead of reusing the value captured when the dialog was
                    // built, so changes made since it opened are not overwritten. Example: flags
                    // 34 with size unchecked gives 34 & ~2 = 32.
                    int extraInfo = SettingsStore.getInt(LocalFontListFragment.this.context,
                            "local_font_extra_info",
                            2);
                    if (isChecked) {
                        extraInfo |= 2;
                    } else {
                        extraInfo &= ~2;
                    }
                    SettingsStore.putInt(LocalFontListFragment.this.context,
                            "local_font_extra_info", extraInfo);

                    // Reloads so the adapter's rows pick up the new flag.
                    reloadFonts();
                }

            });

            checkBox = (CheckBox) findViewById(R.id.extra_info_font_time);
            checkBox.setChecked((extraInfo & 4) != 0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    int extraInfo = SettingsStore.getInt(LocalFontListFragment.this.context,
                            "local_font_extra_info",
                            2);
                    if (isChecked) {
                        // Same pattern for bit 4. Example: 2 with time checked becomes 2 | 4 = 6.
                        extraInfo |= 4;
                    } else {
                        extraInfo &= ~4;
                    }
                    SettingsStore.putInt(LocalFontListFragment.this.context,
                            "local_font_extra_info", extraInfo);

                    reloadFonts();
                }

            });

            checkBox = (CheckBox) findViewById(R.id.extra_info_serach_box);
            checkBox.setChecked((extraInfo & 0x20) != 0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    int extraInfo = SettingsStore.getInt(LocalFontListFragment.this.context,
                            "local_font_extra_info",
                            2);
                    if (isChecked) {
                        extraInfo |= 0x20;
                    } else {
                        extraInfo &= ~0x20;
                    }
                    SettingsStore.putInt(LocalFontListFragment.this.context,
                            "local_font_extra_info", extraInfo);
                    // The search flag changes only the filter box's visibility, so no reload is
                    // needed.
                    updateFilterVisibility();
                }

            });

            RadioButton radio = (RadioButton) findViewById(R.id.menu_sort_by_name);
            // All three radio buttons share the dialog's onClick.
            radio.setOnClickListener(this);

            radio = (RadioButton) findViewById(R.id.menu_sort_by_size);
            radio.setOnClickListener(this);

            radio = (RadioButton) findViewById(R.id.menu_sort_by_time);
            radio.setOnClickListener(this);

            int sortBy = SettingsStore.getInt(LocalFontListFragment.this.context,
                    "local_font_sort_by",
                    4);
            // Checks the radio button that matches the saved order; an unknown value falls back to
            // name.
            switch (sortBy) {
            case 1:
                ((RadioButton) findViewById(R.id.menu_sort_by_name))
                        .setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.menu_sort_by_size))
                        .setChecked(true);
                break;
            case 4:
                ((RadioButton) findViewById(R.id.menu_sort_by_time))
                        .setChecked(true);
                break;
            default:
                ((RadioButton) findViewById(R.id.menu_sort_by_name))
                        .setChecked(true);
                break;
            }
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            // handled starts true, so every event other than a key release is consumed. On release
            // only back is handled, by dismissing; other keys pass on.
            boolean handled = true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    break;
                default:
                    handled = false;
                }
            }
            return handled;
        }

        @Override
        public final void onClick(View view) {
            // Each case sorts the collector and then saves the choice. The fragment's sortBy field
            // is not updated here, so the next onStart finds a different saved value and calls the
            // matching sort again.
            if (view != null) {
                switch (view.getId()) {
                case R.id.menu_sort_by_name:
                    fontCollector.sortByName();
                    SettingsStore
                            .putInt(context, "local_font_sort_by",
                                    1);
                    break;
                case R.id.menu_sort_by_size:
                    fontCollector.sortBySize();
                    SettingsStore
                            .putInt(context, "local_font_sort_by",
                                    2);
                    break;
                case R.id.menu_sort_by_time:
                    fontCollector.sortByTime();
                    SettingsStore
                            .putInt(context, "local_font_sort_by",
                                    4);
                    break;
                }
            }
        }
    }

    /**
     * Returns false, so the long press is reported as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        adapter.getItemAt(position);
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text, not just the changed range, is sent to the collector on every
        // edit.
        fontCollector.setFilter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
}
