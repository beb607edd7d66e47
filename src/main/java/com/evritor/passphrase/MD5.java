/*
 * Hashes a string's default-charset bytes with MD5 and returns lowercase hex; getMD5_16 keeps the
 * middle 16 of the 32 hex characters, and both return null if no MD5 provider exists.
 */
package com.evritor.passphrase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String getMD5(String str) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            result = getHashString(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xf stops negative bytes from sign-extending, so each byte yields
            // exactly two digits: -1 gives "ff" and 10 gives "0a".
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }

    public static String getMD5_16(String str) {
        String result = null;
        String md5_32 = getMD5(str);
        if (md5_32 != null) {
            try {
                result = md5_32.substring(8, 24);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
