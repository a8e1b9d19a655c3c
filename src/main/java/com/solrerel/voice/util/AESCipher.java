package com.solrerel.voice.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding over single buffers, as the voice files use it: a 40-byte opus frame
 * becomes a 48-byte block and back. A key that is not 16, 24 or 32 bytes long is replaced by its
 * MD5 digest. On failure the input comes back unchanged.
 */
public final class AESCipher {

    private AESCipher() {
    }

    private static SecretKeySpec key(byte[] key) throws Exception {
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            key = MessageDigest.getInstance("MD5").digest(key);
        }
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] aesEncryptBytes(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e("AESCipher", "encrypt: " + e);
            return data;
        }
    }

    public static byte[] aesDecryptBytes(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e("AESCipher", "decrypt: " + e);
            return data;
        }
    }
}
