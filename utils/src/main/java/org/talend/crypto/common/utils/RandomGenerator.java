package org.talend.crypto.common.utils;

import java.security.SecureRandom;

/**
 * Utility for generating random names and passwords. The current requirement on these is
 * <ul>
 * <li>names should be at least 5 characters;
 * <li>passwords should be at least 5 characters.
 * </ul>
 * This class uses a {@link SecureRandom} to generate bytes, which are then converted to letters and digits.
 */
public final class RandomGenerator {

    /**
     * The two-byte scheme in generateRandomString picks from these three alphabets, and
     * isGoodString requires one character from each.
     */
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$

    private static final String DIGITS = "0123456789"; //$NON-NLS-1$

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomGenerator() {
        // hide constructor
    }

    /**
     * Generates a random username. It will contain at least one upper-case, at least one lower-case and at least one digit.
     *
     * @param length must be at least 5 characters
     *
     * @return a random username.
     */
    public static String genRandomUsername(int length) {
        if (length < 5) {
            throw new IllegalArgumentException("length should be 5 or more"); //$NON-NLS-1$
        }
        String answer;
        // Each attempt draws fresh random bytes, and the loop repeats until one attempt has an
        // upper-case letter, a lower-case letter and a digit.
        do {
            answer = generateRandomString(length);
        } while (!isGoodString(answer));
        return answer;
    }

    /**
     * Generates a random password. It will contain at least one upper-case, at least one lower-case and at least one digit.
     *
     * @param length must be at least 5 characters
     *
     * @return a random password
     */
    public static String genRandomPassword(int length) {
        if (length < 5) {
            throw new IllegalArgumentException("length should be 5 or more"); //$NON-NLS-1$
        }
        String answer;
        do {
            answer = generateRandomString(length);
        } while (!isGoodString(answer));
        return answer;
    }

    /**
     * Uses two random bytes per character: the even-indexed byte picks the character class and the
     * odd-indexed byte picks the character within it.
     */
    private static String generateRandomString(int length) {
        byte[] randomData = new byte[length * 2];
        RANDOM.nextBytes(randomData);
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            byte mod = randomData[i * 2];
            byte byt = randomData[(i * 2) + 1];
            // A signed byte is -128..127. The 100 values -128..-29 give upper-case, the 100 values
            // 28..127 give lower-case, and the 56 values -28..27 give a digit.
            if (mod < -28) {
                builder.append(nextRandomChar(byt, UPPER));
            } else if (mod > 27) {
                builder.append(nextRandomChar(byt, LOWER));
            } else {
                builder.append(nextRandomChar(byt, DIGITS));
            }
        }
        return builder.toString();
    }

    private static char nextRandomChar(byte randomByte, String allowedChars) {
        // Adding 128 maps the signed byte onto 0..255, so the index is never negative. For
        // example, byte -1 with DIGITS gives 127 % 10 = 7.
        int pos = (randomByte + 128) % allowedChars.length();
        return allowedChars.charAt(pos);
    }

    private static boolean isGoodString(String str) {
        boolean containsUpper = false;
        boolean containsLower = false;
        boolean containsDigits = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                containsDigits = true;
            } else if (Character.isLowerCase(ch)) {
                containsLower = true;
            } else if (Character.isUpperCase(ch)) {
                containsUpper = true;
            } else {
                // Only reached if an alphabet above gains a character outside these three classes.
                throw new IllegalArgumentException("Unexpected character '" + ch + "' in string '" + str + "'."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            if (containsDigits && containsUpper && containsLower) {
                // as soon as we have all three, we can just return
                return true;
            }
        }
        // Also returned for an empty string.
        return false;
    }
}
