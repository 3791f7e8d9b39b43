/*
 * Drives a two-step state machine on firstPin. An empty value means the next completed entry is
 * the first PIN, and a filled one means that entry is the confirmation.
 */
package com.velrodor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets a new app PIN: the PIN is entered twice on ResetPin's keypad and stored when both match.
 */
public class ReEnterPinActivity extends ResetPin {
    String firstPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        terms.setText("Enter New Pin");
    }

    @Override
    public void verifyPin() {
        // For example, 5678 followed by 5679 clears firstPin and restores the first prompt, so the
        // user starts again from the first entry rather than only retrying the confirmation.
        if (firstPin.isEmpty()) {
            firstPin = enteredPin;
            terms.setText("Re-enter Pin");
        } else if (firstPin.equals(enteredPin)) {
            sessionManager.setPin(enteredPin);
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            return;
        } else {
            Toast.makeText(getApplicationContext(), "Pin does not match", Toast.LENGTH_LONG).show();
            firstPin = "";
            terms.setText("Enter New Pin");
        }
        // Reached after a first entry and after a mismatch: the four dots return to the empty
        // drawable and enteredPin is cleared so the next digit starts a new entry. The success
        // branch has already returned because the activity is finishing.
        for (EditText box : new EditText[]{editText_pin1, editText_pin2, editText_pin3, editText_pin4}) {
            box.setBackgroundResource(R.drawable.bluedot);
        }
        enteredPin = "";
    }
}
