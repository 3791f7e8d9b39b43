/*
 * Holds the service base addresses and the privacy policy link as mutable static strings;
 * AboutFragment builds its request from mainBaseUrl.
 */
package com.velrodor;

public class ApiUrls {
    public static String mainBaseUrl="https://203.0.113.10:8080/Mrch.asmx/";
    public static String backupBaseUrl="https://203.0.113.20:65464/Mrch.asmx/";
    public static String altBaseUrl="https://203.0.113.10/Mrch.asmx/";
    public static String port80BaseUrl="http://203.0.113.10:80/Mrch.asmx/";
    public static String privacyPolicyUrl="http://www.mobile-topup.example/download/privacy.html";
}
