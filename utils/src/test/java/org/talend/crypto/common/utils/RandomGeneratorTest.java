/*
 * Checks that generated usernames and passwords are alphanumeric, have the requested length and
 * contain at least one upper-case letter, lower-case letter and digit; lengths below five are
 * rejected.
 */
package org.talend.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RandomGeneratorTest {

    @Test
    void generatesUsernamesAndPasswordsWithAllThreeKindsOfCharacter() {
        // A username of length 5, the smallest accepted, shows that all three kinds of character
        // still fit in a short value.
        for (String value : new String[] {RandomGenerator.genRandomUsername(5), RandomGenerator.genRandomPassword(16)}) {
            assertTrue(value.matches("[A-Za-z0-9]+"), value);
            assertTrue(value.matches(".*[A-Z].*") && value.matches(".*[a-z].*") && value.matches(".*[0-9].*"), value);
        }
        assertEquals(5, RandomGenerator.genRandomUsername(5).length());
        assertEquals(16, RandomGenerator.genRandomPassword(16).length());
    }

    @Test
    void rejectsLengthBelowFive() {
        // Four is one below the smallest length accepted above.
        assertThrows(IllegalArgumentException.class, () -> RandomGenerator.genRandomUsername(4));
        assertThrows(IllegalArgumentException.class, () -> RandomGenerator.genRandomPassword(4));
    }
}
