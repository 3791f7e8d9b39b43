/*
 * Checks the current four-digit PIN on an on-screen keypad. Each keypad tap goes through
 * appendDigit, which fills one dot per digit and calls verifyPin once four digits are in, while
 * the cancel image removes the last digit and clears its dot. verifyPin sends the user to
 * ReEnterPinActivity when no user_pin is stored and to logoutToPinActivity on a match; otherwise
 * it clears the entry. The typed digits live in the static enteredPin, which onCreate resets so
 * each new screen starts empty.
 */
package com.velrodor;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ResetPin extends AppCompatActivity {
    AppPreferences sessionManager;
    TextView terms;
    boolean box1Clicked;
    boolean box2Clicked;
    boolean box3Clicked;
    boolean box4Clicked;
    /**
     * Static, so every instance of this class shares it and it outlives a single activity.
     * onCreate must reset it before input starts.
     */
    public static String enteredPin = "";
    TextView textNumber1;
    TextView textNumber2;
    TextView textNumber3;
    TextView textNumber4;
    TextView textNumber5;
    TextView textNumber6;
    TextView textNumber7;
    TextView textNumber8;
    TextView textNumber9;
    TextView textNumber0;
    EditText editText_pin1;
    EditText editText_pin2;
    EditText editText_pin3;
    EditText editText_pin4;
    ImageView cancelImage;
    private void logoutToPinActivity() {
        // Uses a new AppPreferences here rather than the sessionManager field, and calls clearPin
        // on it before PinActivity is started.
        AppPreferences sessionManager = new AppPreferences(ResetPin.this);
        sessionManager.clearPin();
        // Redirect user to PinActivity
        Intent i = new Intent(getApplicationContext(), PinActivity.class);
        // Clear the activities above PinActivity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Starting PinActivity
        startActivity(i);
        // finish removes this screen, so Back does not return to the PIN check.
        finish();
    }
    /**
     * Trimming drops surrounding whitespace from the digit passed in. The new length picks the dot
     * to fill: after the third tap, for example, enteredPin has length 3 and pin3 turns bluewhite.
     * Lengths above 4 change no dot.
     */
    public void appendDigit(String digits) {
        enteredPin = enteredPin + digits.trim();
        if (enteredPin.length() == 1) {
            editText_pin1.setBackgroundResource(R.drawable.bluewhite);

        } else if (enteredPin.length() == 2) {
            editText_pin2.setBackgroundResource(R.drawable.bluewhite);

        } else if (enteredPin.length() == 3) {
            editText_pin3.setBackgroundResource(R.drawable.bluewhite);

        } else if (enteredPin.length() == 4) {
            editText_pin4.setBackgroundResource(R.drawable.bluewhite);

        }
        // Reaching four digits always triggers verification, which either finishes this activity
        // or empties enteredPin, so the next tap starts again at the first dot.
        if (enteredPin.length() == 4) {
            verifyPin();
        }

    }
    /**
     * Each of the ten keypad views passes its own digit to appendDigit, and the cancel image acts
     * as backspace.
     */
    public void bindListeners() {
        textNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("1");
            }
        });
        textNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("2");
            }
        });
        textNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("3");
            }
        });
        textNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("4");
            }
        });
        textNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("5");
            }
        });
        textNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("6");
            }
        });
        textNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("7");
            }
        });
        textNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("8");
            }
        });
        textNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("9");
            }
        });
        textNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("0");
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dot is cleared before the digit is removed, because the current length
                // identifies the last digit's dot. With "12" entered, pin2 goes back to bluedot
                // and enteredPin becomes "1".
                if (enteredPin.length()==1){
                    editText_pin1.setBackgroundResource(R.drawable.bluedot);
                }else if (enteredPin.length()==2){
                    editText_pin2.setBackgroundResource(R.drawable.bluedot);
                }else if (enteredPin.length()==3){
                    editText_pin3.setBackgroundResource(R.drawable.bluedot);
                }else if (enteredPin.length()==4){
                    editText_pin4.setBackgroundResource(R.drawable.bluedot);
                }

                // With nothing entered, the tap leaves both the dots and enteredPin unchanged.
                if (enteredPin.length() > 0) {
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                }

                if (enteredPin.length()==4){
                    verifyPin();
                }
            }
        });
    }



    /**
     * Compares the typed digits with the value stored under user_pin. contains is checked first,
     * so a missing key leads to ReEnterPinActivity instead of a comparison. A mismatch, or a call
     * at any other length, shows a toast, returns all four dots to bluedot and empties enteredPin.
     */
    public void verifyPin() {
        if (enteredPin.length() == 4) {
            if (!sessionManager.contains("user_pin")) {
                Intent intentReEnter = new Intent(getApplicationContext(), ReEnterPinActivity.class);
                startActivity(intentReEnter);
                finish();
            } else if (enteredPin.equals(sessionManager.getValue("user_pin"))) {
                logoutToPinActivity();
            } else {
                Toast.makeText(getApplicationContext(), "You Enter Wrong Pin", Toast.LENGTH_LONG).show();
                editText_pin1.setBackgroundResource(R.drawable.bluedot);
                editText_pin2.setBackgroundResource(R.drawable.bluedot);
                editText_pin3.setBackgroundResource(R.drawable.bluedot);
                editText_pin4.setBackgroundResource(R.drawable.bluedot);
                enteredPin = "";
            }
        } else {
            Toast.makeText(getApplicationContext(), "Pin must be 4 digit long", Toast.LENGTH_LONG).show();
            editText_pin1.setBackgroundResource(R.drawable.bluedot);
            editText_pin2.setBackgroundResource(R.drawable.bluedot);
            editText_pin3.setBackgroundResource(R.drawable.bluedot);
            editText_pin4.setBackgroundResource(R.drawable.bluedot);
            enteredPin = "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        terms =  findViewById(R.id.terms);
        terms.setText("");

        sessionManager = new AppPreferences(this);
        textNumber1 =  findViewById(R.id.textNumber1);
        textNumber2 = findViewById(R.id.textNumber2);
        textNumber3 = findViewById(R.id.textNumber3);
        textNumber4 = findViewById(R.id.textNumber4);
        textNumber5 = findViewById(R.id.textNumber5);
        textNumber6 = findViewById(R.id.textNumber6);
        textNumber7 = findViewById(R.id.textNumber7);
        textNumber8 = findViewById(R.id.textNumber8);
        textNumber9 = findViewById(R.id.textNumber9);
        textNumber0 = findViewById(R.id.textNumber0);
        editText_pin1 =  findViewById(R.id.pin1);
        editText_pin2 =  findViewById(R.id.pin2);
        editText_pin3 =  findViewById(R.id.pin3);
        editText_pin4 =  findViewById(R.id.pin4);
        cancelImage =  findViewById(R.id.ImageCnacel);
        // TYPE_NULL keeps the system keyboard from editing these boxes, so the on-screen keypad is
        // the only way digits get in.
        editText_pin1.setInputType(InputType.TYPE_NULL);
        editText_pin2.setInputType(InputType.TYPE_NULL);
        editText_pin3.setInputType(InputType.TYPE_NULL);
        editText_pin4.setInputType(InputType.TYPE_NULL);


        // All dots start empty and enteredPin is cleared, because the static value may still hold
        // digits from an earlier instance.
        editText_pin1.setBackgroundResource(R.drawable.bluedot);
        editText_pin2.setBackgroundResource(R.drawable.bluedot);
        editText_pin3.setBackgroundResource(R.drawable.bluedot);
        editText_pin4.setBackgroundResource(R.drawable.bluedot);
        enteredPin = "";


        // Tapping a box only sets its flag and does not change enteredPin or the dots.
        editText_pin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box1Clicked = true;
            }
        });
        editText_pin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box2Clicked = true;
            }
        });
        editText_pin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box3Clicked = true;
            }
        });
        editText_pin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box4Clicked = true;
            }
        });
        // Keypad listeners are attached last, after every view they use has been found.
        bindListeners();

    }

}
