/*
 * Checks EditText input, setting or clearing the field's error indicator and returning whether the
 * value passes.
 */
package com.velrodor;

import android.widget.EditText;

public class InputValidator {



    /**
     * The text is trimmed first, so whitespace-only input fails, while a passing value clears any
     * earlier error.
     */
    public static boolean validateRequired(EditText field){

        if (field.getText().toString().trim().length() == 0){
            field.setError("Field required");
            return false;
        } else {
            field.setError(null);
            return true;
        }
    }

    public static boolean validateLength(EditText field){

        if (field.getText().toString().trim().length() == 0){
            field.setError("Must contain Six Length");
            return false;
        } else
        if ((field.getText().toString().trim().length() < 4) || (field.getText().toString().trim().length() > 6)){
            field.setError("Must contain Six Length");
            return false;
        } else {
            field.setError(null);
            return true;
        }
    }

    public static boolean validatePhoneNumber(EditText field){

        String mobileNumber = field.getText().toString().trim();

        String number = "";

        // leading zeros are ignored when counting the digits
        if(mobileNumber!= null){
            // For example, "09876543210" becomes "9876543210", which has ten characters and
            // passes, while "987654321" has nine and fails.
            number = mobileNumber.replaceFirst("^0+", "");
        }
        if (number.length()== 10){
            return true;
        }else {

            field.setError("Field required Enter 10 digits");
            return false;

        }



    }

}
