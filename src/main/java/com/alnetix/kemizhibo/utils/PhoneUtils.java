package com.alnetix.kemizhibo.utils;

public class PhoneUtils {

    /**
     * A mainland mobile number: 11 digits, 1, then 3 to 9.
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
