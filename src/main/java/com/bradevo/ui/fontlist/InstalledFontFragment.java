/*
 * Shows the installed fonts from a FontManager in a checkable list, with a summary of total and
 * checked counts, a filter box, a sort choice and an uninstall button. Row selection lives in each
 * entry's selected flag, which the select-all box, the summary counts and uninstall all read.
 * Display options are bits of the stored "installed_font_extra_info" value: 2 shows size, 4 shows
 * time and 0x20 shows the filter box. The sort order is the stored "installed_font_sort_by" code:
 * 1 is name, 2 is size and 4 is time. The manager reports changes through RefreshHandler, which
 * reloads the list.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.collector.FontManager;
import com.bradevo.entry.AppEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.dialog.AboutDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.AppUtils;
import com.bradevo.util.FontSettingsHelper;

import java.util.ArrayList;

/**
 * Fragment listing the installed fonts. A row's checkbox selection lives in each entry's selected
 * flag, which the select-all box, the summary counts and uninstall all read.
 */
public class InstalledFontFragment extends LoadAwareFragment implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = InstalledFontFragment.class
            .getSimpleName();

    /**
     * Application context taken in onAttach; onCreate builds the manager and adapter from it, so
     * onAttach must run first.
     */
    Context context;

    private InstalledFontAdapter adapter;
    private EditText filterEdit;
    /**
     * Tracks whether select-all is on; it must match selectAllBox because the box's click handler
     * flips this flag rather than reading the box.
     */
    private boolean allSelected = false;
    private TextView totalText;
    private TextView selectedText;

    private ListView listView = null;
    private Button rightButton = null;
    private Button leftButton = null;
    private CheckBox selectAllBox = null;
    /**
     * Registered with the manager in onCreate and unregistered in onDestroy, so manager messages
     * reach this fragment only while it exists.
     */
    final RefreshHandler handler = new RefreshHandler();

    private FontManager fontManager;
    /**
     * Last sort code applied; onStart compares the stored code against it to decide whether to
     * sort again.
     */
    private int sortBy = 1;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();

        // Caching the stored code here means the first onStart finds no change and does not sort.
        sortBy = SettingsStore.getInt(context, "installed_font_sort_by", 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontManager = new FontManager(context);
        fontManager.registerHandler(handler);
        adapter = new InstalledFontAdapter(context);
    }

    @Override
    public void onDestroy() {
        // The manager is unregistered before release so no refresh message arrives for a released
        // manager.
        if (fontManager != null) {
            fontManager.unregisterHandler(handler);
            fontManager.release();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installed_font_list,
                container, false);

        ActionBar bar = (ActionBar) view.findViewById(R.id.action_bar);
        bar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AboutDialog.showAbout(activity);
                }
            }
        });

        bar.addRightButton(R.drawable.ic_action_search, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Flips only the 0x20 bit and keeps the others: with the default 2, one tap stores
                // 0x22 (34) and a second tap stores 0x22 & ~0x20 = 2 again.
                final int extraInfo = SettingsStore.getInt(context,
                        "installed_font_extra_info", 2);
                if ((extraInfo & 0x20) == 0) {
                    SettingsStore.putInt(
                            context,
                            "installed_font_extra_info",
                            extraInfo | 0x20);
                } else {
                    SettingsStore.putInt(
                            context,
                            "installed_font_extra_info",
                            extraInfo & ~0x20);
                }
                applyFilterVisibility();
            }
        });

        bar.addRightButton(R.drawable.ic_action_menu, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The dialog is shown only while the activity is not finishing, because
                    // showing a dialog on a finishing activity can fail.
                    final MoreMenuDialog menuDialog = new MoreMenuDialog(
                            activity);
                    if (!activity.isFinishing()) {
                        menuDialog.show();
                    }
                }
            }
        });
        // The action bar's text changes go to afterTextChanged too, so they filter the same list
        // as filterEdit.
        bar.addTextWatcher(this);

        filterEdit = (EditText) view.findViewById(R.id.filter_edit_text);
        applyFilterVisibility();

        listView = (ListView) view.findViewById(android.R.id.list);
        final TextView emptyText = (TextView) view
                .findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(this.adapter);

        totalText = (TextView) view.findViewById(R.id.summary_total);
        selectedText = (TextView) view.findViewById(R.id.summary_selected);

        rightButton = (Button) view.findViewById(R.id.btn_right);
        leftButton = (Button) view.findViewById(R.id.btn_left);
        selectAllBox = (CheckBox) view.findViewById(R.id.checkbox_select_all);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Each new view starts with select-all off, and allSelected is reset with it so the next
        // click on the box turns it on.
        selectAllBox.setChecked(false);
        allSelected = false;
        selectAllBox.setOnClickListener(this);

        // A load requested before the view existed is replayed here, once the list and summary
        // views that refreshList writes to are bound.
        viewCreated = true;
        if (loadPending) {
            requestLoad();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so a later requestLoad stops touching views that are gone.
        viewCreated = false;

        super.onDestroyView();
    }

    @Override
    public final void requestLoad() {
        super.requestLoad();

        // refreshList writes to the adapter and summary views, so it runs only after onCreateView
        // has bound them.
        if (viewCreated) {
            refreshList();
        }
    }

    @Override
    public final void cancelLoad() {
        super.cancelLoad();
    }

    /**
     * Reads the stored bits on each call, so it matches whichever control last changed the 0x20
     * bit; the filter box also takes focus when it is shown.
     */
    final void applyFilterVisibility() {
        final int extraInfo = SettingsStore.getInt(context,
                "installed_font_extra_info", 2);

        if ((extraInfo & 0x20) != 0) {
            filterEdit.setVisibility(View.VISIBLE);
            filterEdit.requestFocus();
            filterEdit.addTextChangedListener(this);
        } else {
            filterEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the manager's current entries to the adapter, redraws the rows, then recounts the
     * summary, so the counts always come after the new items.
     */
    public final void refreshList() {
        final ArrayList<AppEntry> items = fontManager.getEntries();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * A row tap flips that row's checkbox and its entry's flag together; unchecking any row turns
     * select-all off, while checking one turns it on only when the adapter reports every entry
     * selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final CheckBox chkbox = (CheckBox) view
                .findViewById(R.id.entry_selected);
        // Rows without an entry_selected checkbox ignore the tap.
        if (chkbox != null) {
            if (chkbox.isChecked()) {
                chkbox.setChecked(false);
                adapter.getItemAt(pos).selected = false;
                selectAllBox.setChecked(false);
                allSelected = false;
            } else {
                chkbox.setChecked(true);
                adapter.getItemAt(pos).selected = true;
                if (adapter.isAllSelected()) {
                    allSelected = true;
                    selectAllBox.setChecked(true);
                }
            }
            updateSummary();
        }
    }

    /**
     * Fills the two summary lines from the adapter: with 10 fonts listed and 3 checked, "10" goes
     * into common_total and "3" into common_selected.
     */
    private void updateSummary() {
        totalText.setText(AppUtils.getFormattedString(context,
                R.string.common_total, new String[] { String.valueOf(adapter
                .getCount()) }));

        selectedText.setText(AppUtils.getFormattedString(
                context,
                R.string.common_selected,
                new String[] { String
                        .valueOf(adapter.getSelectedCount()) }));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The menu dialog stores a new code without updating sortBy, so the next onStart after a
        // menu choice sorts by that code again; codes other than 1, 2 and 4 are only cached.
        final int sort = SettingsStore.getInt(context, "installed_font_sort_by",
                1);
        if (sort != sortBy) {
            sortBy = sort;
            switch (sort) {
            case 1:
                fontManager.sortByName();
                break;
            case 2:
                fontManager.sortBySize();
                break;
            case 4:
                fontManager.sortByTime();
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
            long id) {
        // Returning false leaves the long press unconsumed, so nothing else happens on it.
        adapter.getItemAt(pos);
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit passes the whole current text to the manager's filter.
        fontManager.filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_right:
            FontSettingsHelper.openFontSettings(context);
            break;

        case R.id.btn_left:
            // Uninstall needs at least one checked entry; with none, a toast is shown instead.
            if (adapter.getSelectedItems().size() > 0) {
                uninstallSelected();
            } else {
                AppUtils.showToast(context, R.string.common_at_least_one);
            }
            break;

        case R.id.checkbox_select_all:
            // Select-all flips the cached flag, applies it to every entry through the adapter,
            // then redraws rows and counts.
            allSelected = !allSelected;
            selectAllBox.setChecked(allSelected);
            adapter.setAllSelected(allSelected);
            adapter.notifyDataSetChanged();
            updateSummary();
            break;
        }
    }

    /**
     * Handles only the first selected entry per call, then clears its flag, so the next call picks
     * the following one; select-all is turned off because not every entry is selected any more.
     */
    private void uninstallSelected() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppEntry item = adapter.getFirstSelected();
            if (item != null) {
                FontManager.uninstall(item, activity);
                item.selected = false;
                selectAllBox.setChecked(false);
                allSelected = false;
                adapter.notifyDataSetChanged();
                updateSummary();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1 moves on to the next selected entry, because
        // uninstallSelected cleared the previous entry's flag.
        switch (requestCode) {
        case 1:
            uninstallSelected();
            break;
        }

    }

    /**
     * Reloads the list for messages with what 1 and arg1 2 or 4; all other messages are ignored.
     */
    final class RefreshHandler extends Handler {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                case 2:
                    refreshList();
                    break;

                case 4:
                    refreshList();
                    break;
                }

                break;
            }
        }
    }

    /**
     * 更多菜单
     */
    final class MoreMenuDialog extends Dialog implements DialogInterface.OnKeyListener,
            View.OnClickListener {

        /**
         * Side menu whose checkboxes and radio buttons are set from the stored display bits and
         * sort code when it is built.
         */
        public MoreMenuDialog(final Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_menu_installed_font_more);
            // Back does not cancel the dialog, so onKey handles it, while a touch outside still
            // closes it.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            // init dialog windows
            Window window = getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            window.setWindowAnimations(R.style.menu_dailog_anim);

            final int extraInfo = SettingsStore.getInt(
                    InstalledFontFragment.this.context,
                    "installed_font_extra_info", 2);

            CheckBox chkbox;

            chkbox = (CheckBox) findViewById(R.id.extra_info_font_size);
            // The box is checked before its listener is attached, so setting the starting state
            // writes nothing to the settings.
            chkbox.setChecked((extraInfo & 2) != 0);
            chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // The stored value is read again at change time, not taken from the
                    // constructor, so bits changed since the dialog opened are kept.
                    int extraInfo = SettingsStore.getInt(
                            InstalledFontFragment.this.context,
                            "installed_font_extra_info",
                            2);
                    if (isChecked) {
                        SettingsStore.putInt(InstalledFontFragment.this.context,
                                "installed_font_extra_info", extraInfo
                                | 2);
                    } else {
                        SettingsStore.putInt(InstalledFontFragment.this.context,
                                "installed_font_extra_info", extraInfo
                                & ~2);
                    }
                    // The list is reloaded so the rows are drawn again with the new size setting.
                    refreshList();
                }
            });

            chkbox = (CheckBox) findViewById(R.id.extra_info_font_time);
            chkbox.setChecked((extraInfo & 4) != 0);
            chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    int extraInfo = SettingsStore.getInt(
                            InstalledFontFragment.this.context,
                            "installed_font_extra_info",
                            2);
                    if (isChecked) {
                        SettingsStore.putInt(InstalledFontFragment.this.context,
                                "installed_font_extra_info", extraInfo
                                | 4);
                    } else {
                        SettingsStore.putInt(InstalledFontFragment.this.context,
                                "installed_font_extra_info", extraInfo
                                & ~4);
                    }
                    // The list is reloaded so the rows are drawn again with the new time setting.
                    refreshList();
                }
            });

            chkbox = (CheckBox) findViewById(R.id.extra_info_serach_box);
            chkbox.setChecked((extraInfo & 0x20) != 0);
            chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    int extraInfo = SettingsStore.getInt(
                            InstalledFontFragment.this.context,
                            "installed_font_extra_info",
                            2);
                    if (isChecked) {
                        SettingsStore.putInt(InstalledFontFragment.this.context,
                                "installed_font_extra_info", extraInfo
                                | 0x20);
                    } else {
                        SettingsStore.putInt(InstalledFontFragment.this.context,
                                "installed_font_extra_info", extraInfo
                                & ~0x20);
                    }
                    // Shows or hides the filter box at once, the same way the search button does.
                    applyFilterVisibility();
                }
            });

            RadioButton radio = (RadioButton) findViewById(R.id.menu_sort_by_name);
            radio.setOnClickListener(this);
            radio = (RadioButton) findViewById(R.id.menu_sort_by_size);
            radio.setOnClickListener(this);
            radio = (RadioButton) findViewById(R.id.menu_sort_by_time);
            radio.setOnClickListener(this);

            // Read fresh from the store, not from the fragment's cached sortBy, so the radio
            // matches the last stored choice.
            final int sortBy = SettingsStore.getInt(
                    InstalledFontFragment.this.context,
                    "installed_font_sort_by", 1);
            switch (sortBy) {
            case 1:
                radio = (RadioButton) findViewById(R.id.menu_sort_by_name);
                radio.setChecked(true);
                break;

            case 2:
                radio = (RadioButton) findViewById(R.id.menu_sort_by_size);
                radio.setChecked(true);
                break;

            case 4:
                radio = (RadioButton) findViewById(R.id.menu_sort_by_time);
                radio.setChecked(true);
                break;

            // An unknown stored code shows the name option as checked.
            default:
                radio = (RadioButton) findViewById(R.id.menu_sort_by_name);
                radio.setChecked(true);
                break;
            }
        }

        /**
         * Only the release of BACK is handled, by dismissing. Key presses and releases of other
         * keys return false, but any other key action returns true and is consumed.
         */
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            // when press the BACK key, dismiss dialog
            boolean result = true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    break;

                default:
                    result = false;
                    break;
                }
            }
            return result;
        }

        /**
         * A sort choice is applied to the manager at once and then stored; the dialog stays open.
         */
        @Override
        public final void onClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                case R.id.menu_sort_by_name:
                    fontManager.sortByName();
                    SettingsStore.putInt(InstalledFontFragment.this.context,
                            "installed_font_sort_by",
                            1);
                    break;

                case R.id.menu_sort_by_size:
                    fontManager.sortBySize();
                    SettingsStore.putInt(InstalledFontFragment.this.context,
                            "installed_font_sort_by",
                            2);
                    break;

                case R.id.menu_sort_by_time:
                    fontManager.sortByTime();
                    SettingsStore.putInt(InstalledFontFragment.this.context,
                            "installed_font_sort_by",
                            4);
                    break;
                }
            }
        }
    }
}
