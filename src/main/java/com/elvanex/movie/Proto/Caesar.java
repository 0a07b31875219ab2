/*
 * Shifts letters by a given amount within their own case alphabet. encrypt moves each letter
 * forward and decrypt moves it back, wrapping around at the alphabet's end. Characters that are
 * not letters are passed through unchanged. Both methods work one character at a time and return a
 * new string of the same length.
 */
package com.elvanex.movie.Proto;

public class Caesar {

    private final static int DEFAULT_CIPHER_VALUE = 1;

    /**
     * 97 and 65 are the char codes of 'a' and 'A', and 26 is the length of the alphabet; together
     * they map a letter to the range 0..25 and back.
     */
    private final static int DEVISOR = 26;
    private final static int LOWER_CASE_OFFSET = 97;
    private final static int UPPER_CASE_OFFSET = 65;

    /**
     * toEncrypt on a null string throws NullPointerException from toCharArray; an empty string
     * returns an empty string.
     */
    public static String decrypt(String encryptedString, int cipher) {
        char[] decryptedChars = encryptedString.toCharArray();

        for (int i = 0; i < decryptedChars.length; i++)
            decryptedChars[i] = (char) decryptChar(decryptedChars[i], cipher);
        return String.valueOf(decryptedChars);
    }

    /**
     * In the lowercase branch, a shift below 'a' wraps by adding 26. For example, 'a' with cipher
     * 1 gives 96, then 96-97 = -1, then (-1+26)%26 = 25, and 25+97 = 122, which is 'z'.
     */
    private static int decryptChar(char toEncrypt, int cipher) {
        int newCharAsInt = toEncrypt - cipher;
        if (toEncrypt > LOWER_CASE_OFFSET - 1 && toEncrypt < LOWER_CASE_OFFSET + DEVISOR) {
            if (newCharAsInt - LOWER_CASE_OFFSET >= 0)
                return ((newCharAsInt - LOWER_CASE_OFFSET) % DEVISOR) + LOWER_CASE_OFFSET;
            else return ((newCharAsInt - LOWER_CASE_OFFSET + DEVISOR) % DEVISOR) + LOWER_CASE_OFFSET;
        } else if (toEncrypt > UPPER_CASE_OFFSET - 1 && toEncrypt < UPPER_CASE_OFFSET + DEVISOR) {
            if (newCharAsInt - LOWER_CASE_OFFSET >= 0)
                return ((newCharAsInt - UPPER_CASE_OFFSET) % DEVISOR) + UPPER_CASE_OFFSET;
            else return ((newCharAsInt - UPPER_CASE_OFFSET + DEVISOR) % DEVISOR) + UPPER_CASE_OFFSET;
        } else return toEncrypt;
    }

    public static String encrypt(String toEncrypt, int cipher) {
        char[] encryptedChars = toEncrypt.toCharArray();

        for (int i = 0; i < encryptedChars.length; i++)
            encryptedChars[i] = (char) encryptChar(encryptedChars[i], cipher);
        return String.valueOf(encryptedChars);
    }

    /**
     * The modulo wraps past the end of the alphabet. For example, 'z' with cipher 1 gives 123,
     * then 123-97 = 26, then 26%26 = 0, and 0+97 is 'a'.
     */
    private static int encryptChar(char toEncrypt, int cipher) {
        int newCharAsInt = toEncrypt + cipher;
        if (toEncrypt >= 'A' && toEncrypt <= 'Z')
            return ((newCharAsInt - UPPER_CASE_OFFSET) % DEVISOR) + UPPER_CASE_OFFSET;
        else if (toEncrypt >= 'a' && toEncrypt <= 'z')
            return ((newCharAsInt - LOWER_CASE_OFFSET) % DEVISOR) + LOWER_CASE_OFFSET;
        else
            return toEncrypt;
    }
}
