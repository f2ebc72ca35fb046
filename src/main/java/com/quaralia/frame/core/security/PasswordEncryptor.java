package com.quaralia.frame.core.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * How the login password travels to the OA service: Base64 of its UTF-8 bytes.
 */
public class PasswordEncryptor {
    public static String encrypt(String password) {
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
