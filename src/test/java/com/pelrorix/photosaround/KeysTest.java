/*
 * Checks key handling on ArActivity. Menu does nothing over the splash, then toggles the help view
 * once photos are shown. Back closes help first, then the selected billboard's detail, and only
 * after that finishes the activity.
 */
package com.pelrorix.photosaround;

import static com.pelrorix.photosaround.Host.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.pelrorix.ar.ArActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    @Test
    public void menuTogglesTheHelpAndBackClosesHelpThenDetail() throws Exception {
        Host host = new Host();
        ArActivity activity = host.start();
        host.heading(0);
        host.key(KeyEvent.KEYCODE_MENU);
        // Menu was pressed before any fix, while the splash still shows.
        assertNull("not over the splash", field(host.context(), "mHelpView"));
        host.fix(Host.LATITUDE, Host.LONGITUDE);
        assertTrue(host.idleUntil(() -> host.photosShown() && host.lobs().length == 18));

        host.key(KeyEvent.KEYCODE_MENU);
        assertNotNull(field(host.context(), "mHelpView"));
        host.frame();
        // Help is drawn last, as an ortho draw.
        assertTrue("help drawn", host.gl.draws.get(host.gl.draws.size() - 1).ortho);
        host.key(KeyEvent.KEYCODE_MENU);
        assertNull(field(host.context(), "mHelpView"));
        host.key(KeyEvent.KEYCODE_MENU);
        // Menu reopens help so that Back has it to close.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(field(host.context(), "mHelpView"));

        host.tap(host.pointOf(host.nearestInView()));
        assertNotNull(field(host.context(), "mSelectedLob"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(field(host.context(), "mSelectedLob"));
        assertFalse(activity.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        // Nothing is left open, so Back reaches the system and the activity finishes.
        assertTrue("the system's Back", activity.isFinishing());
    }
}
