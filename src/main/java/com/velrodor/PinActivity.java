/*
 * Reuses ResetPin's keypad and inherited state (terms, enteredPin, sessionManager) and changes two
 * things. The terms label becomes a link to ResetPin, and verifyPin compares the completed entry
 * with the stored user_pin.
 */
package com.velrodor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Unlocks the app with the stored 4-digit PIN. The keypad and the wrong-PIN handling are
 * ResetPin's; "Reset Pin" opens ResetPin.
 */
public class PinActivity extends ResetPin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        terms.setText("Reset Pin");
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PinActivity.this, ResetPin.class));
            }
        });
    }

    @Override
    public void verifyPin() {
        // On a match it opens the dashboard and finishes, so Back cannot return to the lock
        // screen.
        if (enteredPin.equals(sessionManager.getValue("user_pin"))) {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        } else {
            // No stored PIN: ReEnterPinActivity; a wrong one: toast and clear.
            super.verifyPin();
        }
    }
}
