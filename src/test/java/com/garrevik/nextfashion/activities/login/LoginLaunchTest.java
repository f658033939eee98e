/*
 * Checks what the launcher intent opens. Login shows the version label, uses its toolbar as the
 * one in its content view with the settings item in its menu, and starts a runtime permission
 * request as its first started activity.
 */
package com.garrevik.nextfashion.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginLaunchTest {

    @Before
    public void setUp() {
        HostSupport.startProcess();
    }

    @Test
    public void launcherStartsLoginWithToolbarMenuAndVersion() {
        Login login = HostSupport.start(HostSupport.launcherIntent());

        assertEquals("Versión: 2.3.8", ((TextView) login.findViewById(R.id.version_txt)).getText().toString());
        Toolbar toolbar = login.findViewById(R.id.toolbar);
        assertEquals(toolbar, shadowOf(login).getContentView().findViewById(R.id.toolbar));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_setting));
        // Under Robolectric a runtime permission request shows up as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
    }
}
