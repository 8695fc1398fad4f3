package com.bradevo.ui.widget.slidingmenu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradevo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlidingFragmentActivityTest {

    private static final int CONTENT = 1, MENU = 2;

    /** A screen with a content view and a menu behind it. */
    public static class MenuActivity extends SlidingFragmentActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView content = new TextView(this);
            content.setId(CONTENT);
            setContentView(content);
            TextView menu = new TextView(this);
            menu.setId(MENU);
            setBehindContentView(menu);
        }
    }

    private static boolean key(MenuActivity activity, int keyCode) {
        return activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void menuKeyOpensAndClosesTheMenuBehindTheContent() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        View menuFrame = activity.findViewById(R.id.menu_frame);
        assertSame(menuFrame, activity.findViewById(MENU).getParent());
        assertSame(activity.findViewById(R.id.content_frame), activity.findViewById(CONTENT).getParent());
        assertEquals(View.GONE, menuFrame.getVisibility());

        assertTrue(key(activity, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, menuFrame.getVisibility());
        assertFalse(key(activity, KeyEvent.KEYCODE_A));
        assertEquals(View.VISIBLE, menuFrame.getVisibility());

        // An open menu stays open when the screen is recreated.
        activity = controller.recreate().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_frame).getVisibility());
        assertTrue(key(activity, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, activity.findViewById(R.id.menu_frame).getVisibility());
    }
}
