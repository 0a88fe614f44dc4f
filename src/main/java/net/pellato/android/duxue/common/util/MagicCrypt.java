/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, producing and reading
 * unwrapped Base64 text. The key is a hash of the password, and the IV is either a hash of a given
 * string or all zeros, so the same password and IV string always give the same cipher text for the
 * same input. The static helpers build a fresh instance per call, from the "key" preference or a
 * passed key. Every failure is rethrown as a RuntimeException carrying only the original message.
 */
package net.pellato.android.duxue.common.util;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MagicCrypt {
    private static final String defaultPassword = "YOUR_DEFAULT_PASSWORD";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    });

    private IvParameterSpec iv;
    /**
     * One Cipher is shared and re-initialized on every call, so calls on one instance must not run
     * concurrently.
     */
    private Cipher cipher;
    private Key key;

    public MagicCrypt(String password) {
        this(password, 256);
    }

    public MagicCrypt(String password, int keyBits) {
        this(password, keyBits, null);
    }

    public MagicCrypt(String password, int keyBits, String iv) {
        // 256 hashes with SHA-256 for a 32-byte AES-256 key; any other value hashes with MD5 for a
        // 16-byte AES-128 key.
        if (keyBits == 256){
            key = new SecretKeySpec(digestString("SHA-256", password), ALGORITHM);
        } else {
            key = new SecretKeySpec(digestString("MD5", password), ALGORITHM);
        }

        if (iv != null) {
            // MD5 gives exactly the 16 bytes a CBC IV needs, whatever the length of the iv string.
            this.iv = new IvParameterSpec(digestString("MD5", iv));
        } else {
            this.iv = ZERO_IV;
        }

        initCipher();
    }

    private byte[] digestString(String algorithm, String input) {
        try {
            return digest(algorithm, input.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private byte[] digest(String algorithm, byte[] bytes) throws Exception {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try{
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptString(String message) {
        try {
            return encryptBytes(message.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptBytes(byte[] bytes) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);

            byte[] encryptedBytes = cipher.doFinal(bytes);

            return new String(Base64.encodeToString(encryptedBytes, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptString(String input) {
        try {
            return decryptBytes(Base64.decode(input, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBytes(byte[] bytes) {
        try {

            cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);

            byte[] decryptedBytes = cipher.doFinal(bytes);

            // Decrypting with a different password or IV usually fails at doFinal on padding and
            // surfaces as a RuntimeException.
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptWithStoredKey(String input){
        // Reads the password from the "key" entry of the default preferences on every call.
        MagicCrypt magicCrypt = new MagicCrypt(PreferencesUtil.getString("key"));
        return magicCrypt.encryptString(input);
    }

    public static String decryptWithStoredKey(String input){
        MagicCrypt magicCrypt = new MagicCrypt(PreferencesUtil.getString("key"));
        return magicCrypt.decryptString(input);
    }

    public static String decryptWithKey(String key, String input){
        MagicCrypt magicCrypt = new MagicCrypt(key);
        return magicCrypt.decryptString(input);
    }
}
