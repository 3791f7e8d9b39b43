/*
 * Wraps one private SharedPreferences file named "mRecharge" with typed getters and setters for
 * values such as balance, mobile, member details and PIN. Each setter writes a single key and
 * calls commit, so the value is on disk before the method returns. Getters return an empty string
 * when a key is absent, except getValue, which returns null. Instances built from different
 * Contexts open the same file, so a value set through one instance is read by another.
 */
package com.velrodor;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * This field is package-private, so classes in this package can read or edit the file
     * directly, bypassing the key names used below.
     */
    SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("mRecharge", Context.MODE_PRIVATE);
    }

    // contains key...
    public boolean contains(String key){
        if (preferences.contains(key))
            return true;
        else
            return false;
    }

    // clear pin...
    public void clearPin(){
        // Removes only the key that setPin writes; every other stored value stays.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("user_pin");
        editor.commit();
    }

    // remove key...
    public void removeKey(String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Reads any string key by name and returns null when it is absent. For example,
     * getValue("user_choose") returns what setUserChoose stored, since this class has no dedicated
     * getter for that key.
     */
    public String getValue(String key){
        return preferences.getString(key,null);
    }

    public String getBalance(){
        return preferences.getString("balance", "");
    }

    public void setBalance(String balance) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("balance", balance);
        editor.commit();
    }

    public String getUniqueToken(){
        return preferences.getString("uniqueToken", "");
    }
    public void setUniqueToken(String uniqueToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniqueToken", uniqueToken);
        editor.commit();
    }




    /**
     * This class has no setter for "serverUrl", so this returns an empty string unless that key is
     * already in the file.
     */
    public String getServerUrl(){
        return preferences.getString("serverUrl", "");
    }

    public String getMobile(){

        return preferences.getString("mobile", "");

    }

    public void setMobile(String mobile) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mobile", mobile);
        editor.commit();
    }


    /**
     * This class has no setter for "logoUrl" either, so an absent key gives an empty string.
     */
    public String getLogoUrl(){
        return preferences.getString("logoUrl", "");
    }

    public String getNotice(){
        return preferences.getString("notice", "");
    }

    public void setNotice(String notice) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notice", notice);
        editor.commit();
    }

    public String getType(){
        return preferences.getString("type", "");
    }

    public void setType(String type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("type", type);
        editor.commit();
    }

    public String getUniqueCode(){
        return preferences.getString("uniqueCode", "");
    }

    public void setUniqueCode(String uniqueCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniqueCode", uniqueCode);
        editor.commit();
    }




    public String getCompanyName(){
        return preferences.getString("companyName", "");
    }

    public void setCompanyName(String companyName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }

    public String getImei(){
        return preferences.getString("imei", "");
    }

    public void setImei(String imei) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("imei", imei);
        editor.commit();
    }

    public String getMemberId(){
        return preferences.getString("memberId", "");
    }

    public void setMemberId(String memberId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberId", memberId);
        editor.commit();
    }


    public String getMemberName(){
        return preferences.getString("memberName", "");
    }

    public void setMemberName(String memberName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberName", memberName);
        editor.commit();
    }

    public String getMemberType(){
        return preferences.getString("memberType", "");
    }

    public void setMemberType(String memberType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberType", memberType);
        editor.commit();
    }

    /**
     * Stores the PIN under "user_pin", the same key clearPin removes. In this class it can only be
     * read back through getValue or checked with contains.
     */
    public void setPin(String pin) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_pin", pin);
        editor.commit();
    }

    public void setUserChoose(String userChoose) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_choose", userChoose);
        editor.commit();
    }
}
