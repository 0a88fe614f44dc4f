package net.pellato.android.duxue.common.util;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.JNCryptor;

public class AesCrypt {

    private JNCryptor cryptor = null;
    private String key;

    public AesCrypt(String key) {
        this.key = key;
        this.cryptor = new AES256JNCryptor();
    }

    private byte[] encryptString(String input) {

        byte[] output = null;

        try {
            output = cryptor.encryptData(input.getBytes(), key.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    private byte[] decryptBytes(byte[] input) {
        byte[] plaintext = null;
        try {
            plaintext = cryptor.decryptData(input, key.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plaintext;
    }

    /**
     * Convert a bytes array to hex values string format.
     *
     * @param bytes the bytes array to be converted
     * @return String hex values string format
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString.append(hex.toUpperCase());
        }
        return hexString.toString();
    }

    /**
     * Parse a hex values string to bytes array.
     *
     * @param hexString the hex values string
     * @return byte[] the bytes array
     */
    public static byte[] hexToBytes(String hexString) {
        String logText = "parseHex2Byte ";
        LogUtil.error(AesCrypt.class.getSimpleName(), logText + "start");
        byte[] bytes = null;
        if (hexString.length() < 1)
            return bytes;
        bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            bytes[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16) * 16
                    + Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16));
        }
        LogUtil.error(AesCrypt.class.getSimpleName(), logText + "finished");
        return bytes;
    }

    // The key argument is ignored; the stored key is used instead.
    public static String encryptWithStoredKey(String key, String input){

        return MagicCrypt.encryptWithStoredKey(input);

    }

    public static String encryptText(String input){
        return MagicCrypt.encryptWithStoredKey(input);
    }

    public static String decryptWithKey(String key, String input) {

        return MagicCrypt.decryptWithKey(key, input);
    }

    public static String decryptWithStoredKey(String input) {

        return decryptWithKey(PreferencesUtil.getString("key"), input);
    }

}
