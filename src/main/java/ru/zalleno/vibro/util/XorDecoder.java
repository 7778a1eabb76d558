/*
 * Recovers text by Base64-decoding it and then xoring each character with a repeating key. Xor is
 * its own inverse, so xorStrings with the same key also produces the encoded form.
 */
package ru.zalleno.vibro.util;

import android.util.Base64;

public class XorDecoder {
    public static String decodeXorBase64(String encodedStr, String decodeKey) {
        // The decoded bytes become a String in the platform default charset before the xor.
        String decodedXor = xorStrings(new String(Base64.decode(encodedStr, Base64.DEFAULT)), decodeKey);

        return decodedXor;
    }

    public static String xorStrings(String str1, String str2) {
        char[] str1Chars = str1.toCharArray();
        char[] str2Chars = str2.toCharArray();

        int str1ChLen = str1Chars.length;
        int str2ChLen = str2Chars.length;

        char[] resultChars = new char[str1ChLen];

        for (int i = 0; i < str1ChLen; i++) {
            // The key repeats: with a 3-character key, index 3 uses key character 0. The output
            // length always equals the length of str1.
            int index = i % str2ChLen;
            resultChars[i] = (char) (str1Chars[i] ^ str2Chars[index]);
        }

        return new String(resultChars);
    }
}
