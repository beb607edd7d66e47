/*
 * Builds key strings from a user id, password, device code and code type: nativeKey joins them
 * unchanged, while encodeKey interleaves id and password before appending the password's
 * 16-character MD5, the device code and the type.
 */
package com.evritor.passphrase;

public class EncodeUtil {

    public static String nativeKey(String uid, String rawPass, String deviceCode, String codeType) {

        StringBuilder sb = new StringBuilder();
        sb.append(uid)
                .append(rawPass)
                .append(deviceCode)
                .append(codeType);

        return sb.toString();
    }

    public static String encodeKey(String uid, String rawPass, String deviceCode, String codeType) {

        if (uid == null || "".equals(uid) || rawPass == null || "".equals(rawPass)) {
            return null;
        }

        String md5PassCode = MD5.getMD5_16(rawPass);

        StringBuilder sb = new StringBuilder();

        int a = 0;

        int b = 0;

        try {
            // Needs at least 16 id and 8 password characters, otherwise substring throws and null
            // is returned; id "abcdefghijklmnopq" with password "12345678" gives
            // "abcd12efgh34ijkl56mnop78q" before the suffix.
            for (int i = 0; i < 4; i++) {

                sb.append(uid.substring(a, 4 + a));
                sb.append(rawPass.substring(b, 2 + b));

                a += 4;
                b += 2;
            }

            sb.append(uid.substring(a));

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

        sb.append(md5PassCode).append(deviceCode).append(codeType);

        return sb.toString();
    }
}
