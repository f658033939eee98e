/*
 * Checks how the CLBSapBoManager singleton builds its server URL from saved settings, and how it
 * saves, reads and clears a remembered user. Each change is followed by setURL before getUrl is
 * read. Both tests use the same instance, so its state carries across calls.
 */
package com.garrevik.nextfashion.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.models.CLBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLBSapBoManagerTest {

    private final CLBSapBoManager manager = CLBSapBoManager.getInstance();
    private Context context;

    @Before
    public void setUp() {
        HostSupport.startProcess();
        context = HostSupport.context();
    }

    @Test
    public void serverUrlComesFromTheSavedAddressOrTheDemoOne() {
        manager.setURL(context);
        // With nothing saved, the demo server's URL is used.
        assertEquals(CLBSapBoManager.Server.Demo.url, manager.getUrl());

        manager.saveIP(context, "127.0.0.1");
        manager.setURL(context);
        // An IP alone is not enough, and the demo URL stays.
        assertEquals(CLBSapBoManager.Server.Demo.url, manager.getUrl());

        manager.savePort(context, 8081);
        manager.setURL(context);
        assertEquals("http://127.0.0.1:8081/InterfaceSBOPDA.asmx", manager.getUrl());

        manager.saveTestConnectionSwitchStatus(context, true);
        manager.setURL(context);
        // With the test-connection switch on, the demo URL comes back even though IP and port are
        // saved.
        assertEquals(CLBSapBoManager.Server.Demo.url, manager.getUrl());
    }

    @Test
    public void rememberedUserIsSavedReadAndReset() {
        manager.setUser("juan", "1111");
        manager.saveRememberUserSwitchStatus(context, true);
        manager.saveUserAndPasswordStatus(context);

        CLBUser saved = manager.getUserAndPasswordStatus(context);
        assertTrue(manager.getRememberUserSwitchStatus(context));
        assertEquals("juan/1111", saved.getUserName() + "/" + saved.getPassword());

        manager.resetUserCredentials(context);
        manager.clearUser();
        saved = manager.getUserAndPasswordStatus(context);
        // After the reset, the name and password both read back empty, so the joined value is just
        // /.
        assertEquals("/", saved.getUserName() + "/" + saved.getPassword());
        // clearUser empties the in-memory user as well.
        assertEquals("", manager.getUser().getUserName());
    }
}
