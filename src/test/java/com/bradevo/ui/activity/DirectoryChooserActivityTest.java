/*
 * Walks the directory chooser through Robolectric's external storage. It moves into subfolders by
 * clicking list rows, goes back up with the action buttons until it is refused at the storage
 * root, and makes a folder through the new-folder dialog. The helpers find a row by its adapter
 * label and read the displayed path, which ends with a slash. Key events are dispatched to the
 * dialog to show that typing and delete reach the name field.
 */
package com.bradevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DirectoryChooserActivity chooser;

    /**
     * Searches by adapter label rather than position, because the test does not fix the listing
     * order. An absent name fails the test at once.
     */
    private void enter(String name) {
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(chooser.adapter.getFolder(i).label)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private String current() {
        return ((TextView) chooser.findViewById(R.id.current_directory)).getText().toString();
    }

    @Test
    public void browsesUpToTheRootAndMakesFolders() {
        // Storage is set to mounted before launch, because the chooser opens at the storage root
        // during setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Two nested levels allow three up presses: a/b to a, a to the root, then a refused press
        // at the root.
        new File(root, "a/b").mkdirs();
        String rootPath = root.getPath() + "/";
        chooser = Robolectric.buildActivity(DirectoryChooserActivity.class).setup().get();
        assertEquals(rootPath, current());

        enter("a");
        enter("b");
        assertEquals(rootPath + "a/b/", current());

        // The right-hand buttons end with "up" and "new folder".
        ViewGroup buttons = (ViewGroup) chooser.findViewById(R.id.action_container);
        // Counting from the end keeps the indices right however many buttons come before these
        // two.
        int count = buttons.getChildCount();
        buttons.getChildAt(count - 2).performClick();
        assertEquals(rootPath + "a/", current());
        buttons.getChildAt(count - 2).performClick();
        assertEquals(rootPath, current());
        // A third press at the root leaves the path unchanged and shows a toast instead.
        buttons.getChildAt(count - 2).performClick();
        assertEquals(rootPath, current());
        assertEquals(app.getString(R.string.directory_chooser_toast_root_directory), ShadowToast.getTextOfLatestToast());

        // An empty name is refused and the dialog stays; a name makes the folder and lists it.
        buttons.getChildAt(count - 1).performClick();
        // This is the dialog opened by the new-folder button. Confirming with an empty name leaves
        // it showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
        assertTrue(dialog.isShowing());
        // Typed keys and delete reach the name field.
        shadowOf(Looper.getMainLooper()).idle();
        // The keys are n, e, x, delete, w. Delete removes the x, so the field reads "new".
        for (int key : new int[] {KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_W}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("new", ((EditText) dialog.findViewById(R.id.folder_name)).getText().toString());
        // A non-empty name closes the dialog and creates the folder in the current directory,
        // which is the root. The list is refreshed, so enter can then find the new row.
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(root, "new").isDirectory());
        assertEquals(app.getString(R.string.directory_chooser_new_folder_success), ShadowToast.getTextOfLatestToast());
        enter("new");
        assertEquals(rootPath + "new/", current());
    }
}
