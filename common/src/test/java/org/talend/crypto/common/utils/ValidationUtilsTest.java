/*
 * Tests the static checks in ValidationUtils with JUnit 5. Calls expected to pass run bare, so any
 * exception fails the test; calls expected to fail are wrapped in assertThrows with the expected
 * exception type. Here the validate* checks raise WrongArgumentException and the throwIf* checks
 * raise IllegalArgumentException. The message tests fix the order in which null, empty and blank
 * input are reported.
 */
package org.talend.crypto.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.talend.crypto.common.exception.WrongArgumentException;

class ValidationUtilsTest {

    @Test
    void validatesArguments() {
        // These five calls have no assertion: each passes only if the check returns without
        // throwing.
        ValidationUtils.throwIfBlank("x", "name");
        ValidationUtils.throwIfNegative(0, "count");
        ValidationUtils.validateNotEmpty(Collections.singletonMap("k", "v"), "map");
        ValidationUtils.validateNotZero(1L, "count");
        ValidationUtils.validateId("abc-123", "id");

        // Each rejected input sits at the edge of its check: a zero-length array, zero itself, and
        // minus one.
        assertThrows(IllegalArgumentException.class, () -> ValidationUtils.throwIfEmpty(new byte[0], "bytes"));
        assertThrows(IllegalArgumentException.class, () -> ValidationUtils.throwIfZero(0, "count"));
        assertThrows(WrongArgumentException.class, () -> ValidationUtils.validateNotNegative(-1L, "count"));
        assertThrows(WrongArgumentException.class, () -> ValidationUtils.validateNotEmpty(new String[0], "names"));
    }

    @Test
    void reportsNullBeforeEmptyBeforeBlank() {
        // Null, empty and single-space input each get their own message, so null must be tested
        // first, then length, then whitespace; otherwise the empty string would be reported as
        // blank.
        assertEquals("name is null.", assertThrows(WrongArgumentException.class,
            () -> ValidationUtils.validateNotBlank(null, "name")).getMessage());
        assertEquals("name is empty.", assertThrows(WrongArgumentException.class,
            () -> ValidationUtils.validateNotBlank("", "name")).getMessage());
        assertEquals("name is blank.", assertThrows(WrongArgumentException.class,
            () -> ValidationUtils.validateNotBlank(" ", "name")).getMessage());
        assertEquals("name is null.", assertThrows(IllegalArgumentException.class,
            () -> ValidationUtils.throwIfBlank(null, "name")).getMessage());
        assertEquals("name is empty.", assertThrows(IllegalArgumentException.class,
            () -> ValidationUtils.throwIfBlank("", "name")).getMessage());
        assertEquals("name is blank.", assertThrows(IllegalArgumentException.class,
            () -> ValidationUtils.throwIfBlank(" ", "name")).getMessage());
    }

    @Test
    void acceptsAndRejectsNamesByTheirPatterns() {
        // A hyphen was accepted in an id above, so the underscore alone causes this rejection.
        assertThrows(WrongArgumentException.class, () -> ValidationUtils.validateId("abc_123", "id"));

        ValidationUtils.validateParamName("a/b:c.d_e-f");
        assertThrows(WrongArgumentException.class, () -> ValidationUtils.validateParamName("a b"));

        // Webhook names accept hyphen and underscore but reject the dot that parameter names
        // allow.
        ValidationUtils.validateWebhookName("hook-name_1", "webhook");
        assertThrows(WrongArgumentException.class, () -> ValidationUtils.validateWebhookName("hook.name", "webhook"));
    }

    @Test
    void measuresArgumentLengthAfterTrimming() {
        // "  ab  " trims to length 2, which is within the limit of 2; "abc" has length 3 and
        // fails.
        ValidationUtils.throwArgumentLength(2, "  ab  ", "name");

        assertThrows(IllegalArgumentException.class, () -> ValidationUtils.throwArgumentLength(2, "abc", "name"));
        // A lone space trims to nothing and raises a different exception type than the over-length
        // case.
        assertThrows(WrongArgumentException.class, () -> ValidationUtils.throwArgumentLength(2, " ", "name"));
    }
}
