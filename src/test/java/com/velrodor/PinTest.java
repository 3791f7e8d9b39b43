/*
 * Drives PinActivity, ReEnterPinActivity and ResetPin directly by tapping keypad digits, with no
 * server involved. After each flow it checks the stored user_pin and the next activity started.
 * Four taps complete one entry and trigger the screen's verifyPin, so each four-digit string is
 * one attempt.
 */
package com.velrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app PIN on ResetPin's keypad: unlock, set a new one, reset. */
public class PinTest extends AppTestCase {
    private static final int[] KEYS = {R.id.textNumber0, R.id.textNumber1, R.id.textNumber2, R.id.textNumber3,
            R.id.textNumber4, R.id.textNumber5, R.id.textNumber6, R.id.textNumber7, R.id.textNumber8, R.id.textNumber9};

    private static void tap(Activity pad, String digits) {
        // The digit's char minus '0' indexes KEYS, so tapping "1243" clicks keys 1, 2, 4 and 3 in
        // that order.
        for (char d : digits.toCharArray()) pad.findViewById(KEYS[d - '0']).performClick();
    }

    private static AppPreferences prefs() {
        // A fresh AppPreferences on the application context reads the same stored values the
        // activities write.
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** The activity that this one started next, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The class name is asserted before building, so a wrong screen fails here rather than
        // being built as the wrong type.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void unlockRefusesWrongPinThenOpensDashboard() {
        // setPin stores the value PinActivity compares against user_pin.
        prefs().setPin("1234");
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        tap(pin, "1243");
        // The wrong PIN keeps the activity open and clears the entry, so the next four taps start
        // a fresh attempt.
        assertEquals("You Enter Wrong Pin", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        tap(pin, "1234");
        assertTrue(pin.isFinishing());
        next(pin, DashboardActivity.class);
    }

    @Test
    public void newPinIsEnteredTwiceAndStartsOverOnMismatch() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        tap(pin, "1111"); // no app PIN stored yet: set one
        ReEnterPinActivity reEnter = next(pin, ReEnterPinActivity.class);
        TextView prompt = reEnter.findViewById(R.id.terms);
        assertEquals("Enter New Pin", prompt.getText().toString());
        tap(reEnter, "5678");
        assertEquals("Re-enter Pin", prompt.getText().toString());
        tap(reEnter, "5679");
        assertEquals("Pin does not match", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter New Pin", prompt.getText().toString());
        // The mismatch stored nothing and reset firstPin, so the next two entries form a fresh
        // pair.
        assertFalse(prefs().contains("user_pin"));
        // The first 5678 becomes firstPin and the second matches it, so setPin stores 5678.
        tap(reEnter, "5678");
        tap(reEnter, "5678");
        assertEquals("5678", prefs().getValue("user_pin"));
        assertTrue(reEnter.isFinishing());
        next(reEnter, DashboardActivity.class);
    }

    @Test
    public void resetPinClearsTheStoredPinAndReturnsToPin() {
        prefs().setPin("1234");
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        TextView reset = pin.findViewById(R.id.terms);
        assertEquals("Reset Pin", reset.getText().toString());
        reset.performClick();
        // ResetPin is used directly with its own verifyPin: the correct PIN removes user_pin and
        // returns to PinActivity.
        ResetPin resetPin = next(pin, ResetPin.class);
        tap(resetPin, "1234");
        assertNull(prefs().getValue("user_pin"));
        assertTrue(resetPin.isFinishing());
        next(resetPin, PinActivity.class);
    }
}
