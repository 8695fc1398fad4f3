/*
 * Lets the user browse the folders of a writable storage root and returns the chosen directory to
 * the caller as the "extra_directory" extra with RESULT_OK. rootPath marks the highest folder the
 * back button can reach. currentPath is the folder being shown, and both always end in "/" because
 * child paths are built by appending a name. Each navigation step, whether entering a folder,
 * going to the parent, switching root or creating a folder, updates currentPath and then calls
 * loadDirectory to refill the adapter. When more than one writable root exists, a storage menu
 * offers them at start and from an extra action bar button.
 */
package com.bradevo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.entry.UniqueItem;
import com.bradevo.ui.dialog.DirectoryChooserDialog;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.AppUtils;
import com.bradevo.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DirectoryChooserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = DirectoryChooserActivity.class.getSimpleName();

    Context context;

    String rootPath;

    String currentPath;

    FolderAdapter adapter;

    private TextView currentPathView;

    /**
     * Only roots the app can write to are kept. With more than one, the storage button is added
     * and the menu opens once at start.
     */
    private ArrayList<String> storageRoots = new ArrayList<String>();

    /**
     * Sorts folder labels with the default locale's Collator, so the order follows language rules
     * rather than raw character codes.
     */
    private final Comparator<UniqueItem> directoryComparator = new Comparator<UniqueItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(UniqueItem object1, UniqueItem object2) {
            return collator.compare(object1.label, object2.label);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        ProcessExitManager.getInstance(context).addEntry(TAG);
        setContentView(R.layout.activity_directory_chooser);

        adapter = new FolderAdapter(context);
        // Choosing an item this way returns that subfolder at once instead of opening it.
        adapter.setOnItemSelectedListener(new FolderAdapter.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                final UniqueItem folder = adapter.getFolder(position);
                finishWithDirectory(currentPath + folder.label + "/");
            }
        });

        // The trailing slash is added so that appending "name/" gives a valid path, for example
        // "/sdcard" becomes "/sdcard/".
        rootPath = Environment.getExternalStorageDirectory().getPath();
        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        currentPath = rootPath;

        for (String root : AppUtils.getStorageRoots(context)) {
            if (new File(root).canWrite()) {
                storageRoots.add(root);
            }
        }

        ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        if (storageRoots.size() > 1) {
            actionBar
                    .addRightButton(R.drawable.ic_sdcard, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showStorageMenu();
                        }
                    });
        }

        actionBar
                .addRightButton(R.drawable.ic_back, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The check compares strings, which works because both paths end in "/".
                        // From "/sdcard/Music/", getParent gives "/sdcard", and the slash is put
                        // back, giving "/sdcard/".
                        if (!currentPath.equals(rootPath)) {
                            currentPath = new File(currentPath).getParent();
                            if (!currentPath.endsWith("/")) {
                                currentPath += "/";
                            }
                            loadDirectory();
                        } else {
                            AppUtils.showToast(context, R.string.directory_chooser_toast_root_directory);
                        }
                    }
                });

        actionBar
                .addRightButton(R.drawable.ic_new, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NewFolderDialog dialog = new NewFolderDialog(DirectoryChooserActivity.this);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                });

        findViewById(R.id.btn_right).setOnClickListener(this);

        listView = (ListView) findViewById(android.R.id.list);
        View emptyView = findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        currentPathView = (TextView) findViewById(R.id.current_directory);

        loadDirectory();

        // The menu is shown after the first load, so the primary storage listing is already behind
        // it.
        if (storageRoots.size() > 1) {
            showStorageMenu();
        }
    }

    final void showStorageMenu() {
        final DirectoryChooserDialog dialog = new DirectoryChooserDialog(this);

        View.OnClickListener onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the root string set in the loop below. Choosing a root resets both
                // paths to it.
                rootPath = (String) v.getTag();
                if (!rootPath.endsWith("/")) {
                    rootPath += "/";
                }
                currentPath = rootPath;
                dialog.dismiss();
                loadDirectory();
            }
        };

        for (String root : storageRoots) {
            dialog.addButton(root, onItemClickListener).setTag(root);
        }

        dialog.show();
    }

    /**
     * Rebuilds the list for currentPath. If primary external storage is not mounted, the list is
     * empty and the choose button is disabled. Otherwise only subdirectories are listed. A listing
     * that throws or returns null gives an empty list, and the empty view shows the hint text.
     */
    final void loadDirectory() {
        final ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ((TextView) findViewById(R.id.list_empty_view)).setText(R.string.common_no_sdcard);
            findViewById(R.id.btn_right).setEnabled(false);

        } else {
            ((TextView) findViewById(R.id.list_empty_view)).setText(R.string.directory_chooser_empty_view_hint);
            findViewById(R.id.btn_right).setEnabled(true);
            File fileRoot = new File(currentPath);
            File[] files = null;
            try {
                files = fileRoot.listFiles();
            } catch (Exception e) {
            }
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        final UniqueItem item = new UniqueItem();
                        item.label = f.getName();
                        items.add(item);
                    }
                }
            }
        }

        currentPathView.setText(currentPath);
        // The adapter gets a new sorted list on every call, so no entries from the previous folder
        // remain.
        Collections.sort(items, directoryComparator);
        adapter.setFolders(items);
        adapter.notifyDataSetChanged();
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
        ProcessExitManager.getInstance(context).removeEntry(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_right:
                finishWithDirectory(currentPath);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the directory back to the caller as "extra_directory" with RESULT_OK and closes with
     * the same slide-out animation as the back button.
     */
    final void finishWithDirectory(String directory) {
        final Intent data = new Intent();
        data.putExtra("extra_directory", directory);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final UniqueItem folder = adapter.getFolder(position);
        // Entering a folder appends its name and "/", which keeps the trailing-slash rule for
        // currentPath.
        currentPath += (folder.label + "/");
        loadDirectory();
    }

    private ListView listView;

    /**
     * Asks for a name and creates that folder inside currentPath. The outer activity's paths and
     * loadDirectory are used directly.
     */
    final class NewFolderDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

        private EditText folderNameInput;

        public NewFolderDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_menu_directory_chooser_new_folder);

            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            folderNameInput = (EditText) findViewById(R.id.folder_name);
            folderNameInput.requestFocus();

            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only back is consumed, and it closes the dialog on key-up; other keys reach the name field.
            boolean handled = keyCode == KeyEvent.KEYCODE_BACK;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                } else {
                    handled = false;
                }
            }

            return handled;
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_left:
                    String newFolderName = folderNameInput.getText().toString();
                    // An empty name does nothing and leaves the dialog open. Otherwise mkdir
                    // reports success or failure with a toast. It fails, for example, when the
                    // folder already exists. The list is reloaded in either case.
                    if (!TextUtils.isEmpty(newFolderName)) {
                        final File file = new File(currentPath + newFolderName);
                        if (file.mkdir()) {
                            AppUtils.showToast(context, R.string.directory_chooser_new_folder_success);

                        } else {
                            AppUtils.showToast(context, R.string.directory_chooser_new_folder_failed);
                        }
                        dismiss();
                        loadDirectory();
                    }
                    break;
                case R.id.btn_right:
                    dismiss();
                    break;
            }
        }
    }
}
