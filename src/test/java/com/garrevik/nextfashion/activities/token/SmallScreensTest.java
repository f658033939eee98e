/*
 * Three small Robolectric checks. The token screen shows a digest of the token stored in
 * preferences, the change password screen inflates its three fields, and AbrirBaseDatos adds five
 * messages to the list. The token test stores the token and sets Utils.context before building
 * TokenActivity.
 */
package com.garrevik.nextfashion.activities.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevik.nextfashion.HostSupport;
import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.activities.changepwd.ChangePasswordActivity;
import com.garrevik.nextfashion.activities.messages.MensajesActivity;
import com.garrevik.nextfashion.utils.AbrirBaseDatos;
import com.garrevik.nextfashion.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The token, change password and sample data screens. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() {
        HostSupport.startProcess();
    }

    @Test
    public void tokenScreenShowsTheMd5OfTheStoredToken() {
        HostSupport.prefs().edit().putString("TOKEN_FIREBASE", "tok-1").commit();
        Utils.context = HostSupport.context();

        TokenActivity token = Robolectric.buildActivity(TokenActivity.class).setup().get();

        // Expected text is the lowercase hexadecimal MD5 of the stored token, as the test name
        // states.
        assertEquals("2acea42ebb5744d63ad3aad955ec50af", ((TextView) token.findViewById(R.id.tokenTV)).getText().toString());
    }

    @Test
    public void changePasswordScreenShowsItsThreeFields() {
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        for (int id : new int[]{R.id.actual_password_et, R.id.new_password_et, R.id.repeat_password_et}) {
            assertNotNull((EditText) screen.findViewById(id));
        }
    }

    @Test
    public void sampleDataAddsFiveMessagesToTheListTheAppAlreadyOpened() {
        // The first count lets the list create the table and its welcome row, so before counts
        // that baseline and the welcome row is not mistaken for sample data.
        shownMessages(); // the app has opened the database (and stored its welcome message)
        int before = shownMessages();

        Robolectric.buildActivity(AbrirBaseDatos.class).setup();

        // Each call builds a new list activity, so the count reflects the table after
        // AbrirBaseDatos ran.
        assertEquals(before + 5, shownMessages());
    }

    private int shownMessages() {
        MensajesActivity list = Robolectric.buildActivity(MensajesActivity.class).setup().get();
        return ((RecyclerView) list.findViewById(R.id.reciclador)).getAdapter().getItemCount();
    }
}
