/*
 * Builds a new Cipher on each call, so concurrent calls share no cipher state; key and iv both go
 * through to16Bytes before init.
 */
package com.u2020.sdk.logging.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 日志加密：AES/CBC/PKCS5Padding，key 与 iv 取 UTF-8 字节补 0 或截取到 16 字节，输出 Base64（不换行）。
 */
public final class ParamEncryptor {

    private ParamEncryptor() {
    }

    public static String encrypt(String key, String iv, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(to16Bytes(key), "AES"), new IvParameterSpec(to16Bytes(iv)));
        // Any GeneralSecurityException goes to the caller, which gets no partial output.
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static byte[] to16Bytes(String s) {
        // Counts UTF-8 bytes, not characters: a 20-byte key keeps its first 16 and a 5-byte one
        // gets 11 zero bytes, so AES-128 is always chosen.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }
}
