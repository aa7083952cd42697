/*
 * Turns a password into the Base64 text of its DES encryption under the fixed KEY, in ECB mode
 * with PKCS5 padding. Padding rounds the UTF-8 bytes up to the next multiple of eight. A 5-byte
 * password thus gives 8 bytes (12 Base64 characters), and an 8-byte one gives 16 (24 characters).
 */
package com.elrinex.app.zlsdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encodes a password with DES before it is sent or stored, so it never travels as typed.
 */
public class DESUtil {
    private static final byte[] KEY = "zl@taiji".getBytes(Charset.forName("UTF-8"));

    public static String encryptPassword(String password) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec takes the first eight bytes of KEY.
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            byte[] encrypted = cipher.doFinal(password.getBytes(Charset.forName("UTF-8")));
            // NO_WRAP keeps the output on one line.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null password, comes out as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
