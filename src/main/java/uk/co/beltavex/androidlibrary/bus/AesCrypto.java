/*
 * Encrypts strings and byte arrays with AES in CBC mode under a key hashed from a password string,
 * and converts the results to and from upper-case hex. Each encryption draws a fresh random IV and
 * puts it in front of the ciphertext. Decryption splits the first IV_SIZE bytes back off, so both
 * sides depend on that packed layout. The public methods catch the checked crypto and IO
 * exceptions, print their stack traces, and report failure as an empty string or null instead of
 * throwing.
 */
package uk.co.beltavex.androidlibrary.bus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encryption Functions **/
public final class AesCrypto {
    /**
     * Sixteen bytes, the AES block size; it sizes both the IV split off in decryption and the
     * derived key, which makes the key AES-128.
     */
    private static int IV_SIZE = 16;

    /**
     * Encodes value as UTF-8, encrypts it and returns IV plus ciphertext as hex. A null or empty
     * value returns "" without encrypting, and a failed encryption also yields "" because
     * bytesToHex maps null to "". Example: "A" is one byte, padding makes 16 ciphertext bytes, and
     * with the 16-byte IV that is 32 bytes, or 64 hex characters.
     */
    public static String encryptToHex(String key, String value) {
        String result = "";

        if (value != null && value.length() != 0) {
            // The round trip through hex just yields the UTF-8 bytes of value, e.g. "A" -> "41" ->
            // {0x41}.
            byte[] target = hexToBytes(stringToHex(value));
            byte[] encryptedValue = null;

            try {
                encryptedValue = encryptWithRandomIv(key, target);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            String hexEncrypted = bytesToHex(encryptedValue);
            result = hexEncrypted;
        }
        return result;
    }

    /** Encrypts raw bytes, without hex conversion; returns IV + encrypted content. **/
    public static byte[] encrypt(String key, byte[] target) {
        // Stays null if any caught exception occurs, so callers must check for null; the layout is
        // the same as encryptToHex's output, only not hex-encoded.
        byte[] result = null;
        try {
            result = encryptWithRandomIv(key, target);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses encryptToHex with the same key string. Input shorter than 32 hex characters (one
     * IV) returns "" untouched. A wrong key or damaged data caught below also ends as "", since
     * the null result becomes an empty hex string.
     */
    public static String decryptHex(String key, String value) {
        String result = "";

        if (value != null && value.length() >= IV_SIZE * 2) {
            // An odd trailing hex character is dropped by hexToBytes; a non-hex character throws
            // NumberFormatException, which the catches below do not cover.
            byte[] target = hexToBytes(value);
            byte[] encryptedValue = null;

            try {
                encryptedValue = decryptWithIv(key, target);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Turning the plain bytes into hex and straight back through hexToString amounts to
            // decoding them as UTF-8.
            String hexEncrypted = bytesToHex(encryptedValue);
            result = hexToString(hexEncrypted);
        }

        return result;
    }

    /**
     * Encrypt bytes with a random init vector
     * @return An initialization vector (IV) + encrypted content
     */
    private static byte[] encryptWithRandomIv(String password, byte[] bytes) throws
            IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = deriveKey(password);
        SecureRandom random = new SecureRandom();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // getBlockSize() is 16 for AES, matching IV_SIZE, which decryptWithIv uses to find where
        // the ciphertext starts.
        byte[] iv = new byte[cipher.getBlockSize()];
        random.nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        byte[] cipherBytes = cipher.doFinal(bytes);
        // The output is IV followed by ciphertext; e.g. a 20-byte input pads to 32 cipher bytes,
        // giving 16 + 32 = 48 bytes.
        iv = ivParams.getIV();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(iv);
        os.write(cipherBytes);
        byte[] packed = os.toByteArray();
        return packed;
    }

    /**
     * Decrypt packed bytes with an IV
     * @param packed An initialization vector (IV) + encrypted content
     */
    private static byte[] decryptWithIv(String password, byte[] packed) throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = deriveKey(password);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is rebuilt from the password on every call, so it must be the same string used
        // to encrypt.
        byte[] iv = Arrays.copyOf(packed, IV_SIZE);
        byte[] cipherBytes = Arrays.copyOfRange(packed, IV_SIZE, packed.length);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
        // doFinal strips the PKCS5 padding; a wrong key usually surfaces here as
        // BadPaddingException.
        byte[] bytes = cipher.doFinal(cipherBytes);
        return bytes;
    }

    /**
     * The same password string always gives the same key, so encrypt and decrypt only need the
     * string itself.
     */
    private static SecretKeySpec deriveKey(String password) throws
            UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // Generate key
        byte[] bytes = password.getBytes("UTF-8");
        // Key is the first 16 bytes of the password's SHA-1 digest
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(bytes), IV_SIZE);

        return new SecretKeySpec(key, "AES");
    }

    private static String stringToHex(String base) {
        String result = bytesToHex(base.getBytes(Charset.forName("UTF-8")));
        return result;
    }

    private static String hexToString(String hex) {
        String result = new String(hexToBytes(hex), Charset.forName("UTF-8"));

        return result;
    }

    /**
     * Reads two characters at a time as base 16 in either case; "FF" gives 255, which the cast
     * stores as byte -1. With an odd length the last character is ignored.
     */
    private static byte[] hexToBytes(String s) {
        int len = s.length()/2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) Integer.valueOf(s.substring(i*2, i*2+2), 16).intValue();
        }
        return b;
    }

    /**
     * Null gives "" rather than throwing; this is how failed crypto calls turn into empty strings.
     */
    private static String bytesToHex(byte[] b) {
        String result = "";

        if (b != null) {
            StringBuffer sb = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                appendHexPair(sb, b[i]);
            }
            result = sb.toString();
        }
        return result;
    }

    private static void appendHexPair(StringBuffer sb, byte b) {

        final String HEX_CHARS = "0123456789ABCDEF";
        // The mask drops sign extension, so byte -1 becomes 255 and prints as "FF"; the high
        // nibble is written first.
        int bInt = b & 0xff;
        sb.append(HEX_CHARS.charAt((bInt >> 4) & 0x0f))
                .append(HEX_CHARS.charAt(bInt & 0x0f));
    }
}
