/*
 * Encrypts and decrypts UTF-8 strings with AES-GCM under a key derived from a passphrase, and
 * exposes both operations as a command-line tool. getSecretKey turns the passphrase into an AES
 * key, encrypt puts a fresh random IV in front of the ciphertext and Base64-encodes the result,
 * and decrypt undoes that layout. main checks its three arguments, calls one of the two methods
 * and prints the result.
 */
package co.dorrevel.digitalcontent;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM Helper AES-128-GCM (using SHA-1 algorithm)
 */

public final class AESGCMHelper {
    /**
     * IV length in bytes; decrypt relies on this same value to split the IV off the front of the
     * decoded message.
     */
    private static final int GCM_IV_LENGTH = 12;
    /**
     * Tag length in bytes, multiplied by 8 below because GCMParameterSpec takes bits, giving 128;
     * the cipher appends the tag to the ciphertext.
     */
    private static final int GCM_TAG_LENGTH = 16;

    private static final String AES_GCM_NO_PADDING = "AES/GCM/NoPadding";

    public static SecretKeySpec getSecretKey(String key) throws NoSuchAlgorithmException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(keyBytes);
        // SHA-1 gives 20 bytes and copyOf keeps the first 16, so the key is always AES-128
        // whatever the passphrase length, and the same passphrase always yields the same key.
        byte[] secretKey = Arrays.copyOf(sha, 16);
        return new SecretKeySpec(secretKey, "AES");
    }

    public static String encrypt(String text, String key)
            throws BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            InvalidKeyException {
        SecretKeySpec secretKey = getSecretKey(key);
        byte[] iv = new byte[GCM_IV_LENGTH];
        (new SecureRandom()).nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_GCM_NO_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv));
        // For a 5-byte text, doFinal returns 5 + 16 = 21 bytes, so the message is 33 bytes and the
        // Base64 output is 44 characters.
        byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Output is IV followed by ciphertext, Base64 encoded
        byte[] message = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, message, 0, iv.length);
        System.arraycopy(cipherText, 0, message, iv.length, cipherText.length);
        return Base64.getEncoder().encodeToString(message);
    }

    public static String decrypt(String text, String key)
            throws BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            InvalidKeyException {
        SecretKeySpec secretKey = getSecretKey(key);
        byte[] message = Base64.getDecoder().decode(text);
        byte[] iv = Arrays.copyOfRange(message, 0, GCM_IV_LENGTH);
        Cipher cipher = Cipher.getInstance(AES_GCM_NO_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv));
        // Only the bytes after the IV are decrypted; if the key or data do not match the trailing
        // tag, doFinal throws instead of returning plaintext.
        byte[] plainText = cipher.doFinal(message, GCM_IV_LENGTH, message.length - GCM_IV_LENGTH);
        return new String(plainText, StandardCharsets.UTF_8);
    }

    private AESGCMHelper() {
    }

    public static void main(String[] args) throws Exception {//1.Process type (ENCRYPT/DECRYPT)....  2.Key.... 3.Text
        // Checks run in order (count, exact case-sensitive mode, then non-empty key and text), and
        // the first failing check throws.
        if (args == null || args.length != 3) {
            throw new Exception("Parameters not found, use: java -jar AESGCMHelper.jar \"[ENCRYPT/DECRYPT]\" \"[KEY]\" \"[TEXT]\"");
        } else if (!args[0].equals("ENCRYPT") && !args[0].equals("DECRYPT")) {
            throw new Exception("Process type (ENCRYPT/DECRYPT) is invalid, use: java -jar AESGCMHelper.jar \"[ENCRYPT/DECRYPT]\" \"[KEY]\" \"[TEXT]\"");
        } else if (args[1].isEmpty()) {
            throw new Exception("KEY can't be empty");
        } else if (args[2].isEmpty()) {
            throw new Exception("TEXT can't be empty");
        } else {
            String result = "";
            if (args[0].equals("ENCRYPT")) {
                result = encrypt(args[2], args[1]);
            } else {
                result = decrypt(args[2], args[1]);
            }
            System.out.println(result);
        }
    }
}
