package com.talriren.model;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {

    /**
     * The password hash the server stores: MD5 of the MD5, both as lower-case hex. Empty stays
     * empty, which callers test as "no password".
     */
    public static String doubleMd5(String s) {
        if (s.length() == 0)
            return "";
        return md5(md5(s));
    }

    private static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, b));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean checkPhone(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isLetterDigit(String s) {
        return s.matches("^(?=.*[a-zA-Z])(?=.*\\d)[a-zA-Z\\d]+$");
    }
}
