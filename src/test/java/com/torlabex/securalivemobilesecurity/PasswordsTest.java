/*
 * Robolectric tests of the password screens, with results checked through IkarusPassword rather
 * than the UI. CreatePassword rejects passwords of the wrong length or that differ, and saves only
 * a valid matching pair. ChangePassword also requires the current password. Show-password is
 * tested on both screens in both packages. TheftProtection hides create and shows change once a
 * password exists.
 */
package com.torlabex.securalivemobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.ikarussecurity.android.theftprotection.IkarusPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs of CreatePassword and ChangePassword. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsTest {

    /**
     * Fills both password fields and presses continue. The screen answers with a toast or by
     * finishing.
     */
    private static void submit(Activity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.password_first)).setText(first);
        ((EditText) screen.findViewById(R.id.password_second)).setText(second);
        screen.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void createPasswordChecksLengthAndMatchThenSaves() {
        CreatePassword screen = Robolectric.setupActivity(CreatePassword.class);
        // Passwords of 5 and 16 characters are both rejected for length, while 7 and 8 characters
        // are accepted later.
        submit(screen, "abc12", "abc12");
        assertEquals(screen.getString(R.string.password_not_match_length), ShadowToast.getTextOfLatestToast());
        submit(screen, "abcdefghij123456", "abcdefghij123456");
        assertEquals(screen.getString(R.string.password_not_match_length), ShadowToast.getTextOfLatestToast());
        submit(screen, "secret1", "secret2");
        assertEquals(screen.getString(R.string.password_not_match_each_other), ShadowToast.getTextOfLatestToast());
        // None of the failed attempts saved a password.
        assertFalse(IkarusPassword.isPasswordSaved(screen));

        submit(screen, "secret1", "secret1");
        assertEquals(screen.getString(R.string.password_created), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(IkarusPassword.equalsSavedPassword(screen, "secret1"));
        // Only the password actually submitted matches the saved one.
        assertFalse(IkarusPassword.equalsSavedPassword(screen, "secret2"));
    }

    @Test
    public void showPasswordShowsTheTextAndKeepsATextKeyboard() {
        // A saved password exists before the ChangePassword screens open.
        TheftTestSupport.createPassword();
        for (Activity screen : new Activity[] {Robolectric.setupActivity(CreatePassword.class),
                Robolectric.setupActivity(ChangePassword.class),
                Robolectric.setupActivity(com.torlabex.securalievmobilesecuritypaid.CreatePassword.class),
                Robolectric.setupActivity(com.torlabex.securalievmobilesecuritypaid.ChangePassword.class)}) {
            screen.findViewById(R.id.show_password).performClick();
            EditText first = (EditText) screen.findViewById(R.id.password_first);
            // Visible-password text input keeps a text keyboard, and no
            // PasswordTransformationMethod is left masking the characters.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, first.getInputType());
            assertFalse(first.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    @Test
    public void theftProtectionOffersChangePasswordOnceOneIsCreated() {
        ActivityController<TheftProtection> controller = Robolectric.buildActivity(TheftProtection.class).setup();
        TheftProtection screen = controller.get();
        // The change-password control stays hidden while no password is saved.
        assertEquals(View.GONE, screen.findViewById(R.id.change_password).getVisibility());
        screen.findViewById(R.id.create_password).performClick();
        submit(TheftTestSupport.next(screen, CreatePassword.class), "secret1", "secret1");

        // Returning to the screen after the password was created updates which controls are
        // visible.
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.create_password_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_password).getVisibility());
    }

    @Test
    public void changePasswordNeedsTheOldOneThenSaves() {
        TheftTestSupport.createPassword();
        ChangePassword screen = Robolectric.setupActivity(ChangePassword.class);
        EditText old = (EditText) screen.findViewById(R.id.old_password);
        old.setText("wrong11");
        submit(screen, "newpass1", "newpass1");
        // A wrong old password is reported even though the new pair is valid.
        assertEquals(screen.getString(R.string.wrong_old_password), ShadowToast.getTextOfLatestToast());
        old.setText(TheftTestSupport.PASSWORD);
        submit(screen, "new1", "new1");
        assertEquals(screen.getString(R.string.password_not_match_length), ShadowToast.getTextOfLatestToast());
        submit(screen, "newpass1", "newpass2");
        assertEquals(screen.getString(R.string.password_not_match_each_other), ShadowToast.getTextOfLatestToast());
        // After all the rejected attempts, the original password is still the saved one.
        assertTrue(IkarusPassword.equalsSavedPassword(screen, TheftTestSupport.PASSWORD));

        submit(screen, "newpass1", "newpass1");
        assertTrue(screen.isFinishing());
        assertTrue(IkarusPassword.equalsSavedPassword(screen, "newpass1"));
        // Saving replaces the old password, so it no longer matches.
        assertFalse(IkarusPassword.equalsSavedPassword(screen, TheftTestSupport.PASSWORD));
    }
}
