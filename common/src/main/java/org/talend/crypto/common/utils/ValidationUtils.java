/*
 * Argument checks in two parallel families: the throwIf methods report failures as
 * IllegalArgumentException, and the validate methods as WrongArgumentException. Each message is
 * the argument name plus a fixed suffix such as " is null.". Every check first runs the null check
 * of its own family, and the blank and format checks first run the empty check. So the first rule
 * that fails, in the order null, empty, blank, format, decides the message. The ID, parameter-name
 * and webhook-name checks match the whole string against a character class, and
 * throwArgumentLength mixes both families.
 */
package org.talend.crypto.common.utils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.talend.crypto.common.exception.WrongArgumentException;

public final class ValidationUtils {

    private ValidationUtils() { }

    /**
     * Base of the throwIf family; all other throwIf checks call it first, so a null argument
     * always gets the "is null." message.
     */
    public static void throwIfNull(Object argument, String argumentName)
        throws IllegalArgumentException{
        if (argument == null) {
            throw new IllegalArgumentException(argumentName + " is null.");
        }
    }

    public static void throwIfEmpty(String argument, String argumentName) throws IllegalArgumentException {
        throwIfNull(argument, argumentName);
        if (argument.isEmpty()) {
            throw new IllegalArgumentException(argumentName + " is empty.");
        }
    }

    public static void throwIfEmpty(String[] argument, String argumentName) throws IllegalArgumentException {
        throwIfNull(argument, argumentName);
        if (argument.length == 0) {
            throw new IllegalArgumentException(argumentName + " is empty.");
        }
    }

    public static void throwIfEmpty(byte[] argument, String argumentName) throws IllegalArgumentException {
        throwIfNull(argument, argumentName);
        if (argument.length == 0) {
            throw new IllegalArgumentException(argumentName + " is empty.");
        }
    }

    public static void throwIfEmpty(Collection<?> argument, String argumentName) throws IllegalArgumentException {
        throwIfNull(argument, argumentName);
        if (argument.isEmpty()) {
            throw new IllegalArgumentException(argumentName + " is empty.");
        }
    }

    /**
     * The null check must run before the comparison, because unboxing a null Integer in argument <
     * 0 would throw NullPointerException instead. Zero passes.
     */
    public static void throwIfNegative(Integer argument, String argumentName) throws IllegalArgumentException {
        throwIfNull(argument, argumentName);
        if (argument < 0) {
            throw new IllegalArgumentException(argumentName + " is negative.");
        }
    }

    /**
     * Only exactly zero is rejected; negative values pass.
     */
    public static void throwIfZero(Integer argument, String argumentName) throws IllegalArgumentException {
        throwIfNull(argument, argumentName);
        if (argument == 0) {
            throw new IllegalArgumentException(argumentName + " is zero.");
        }
    }

    /**
     * trim strips only characters up to U+0020, so "  \t" is blank, while a string of non-breaking
     * spaces (U+00A0) passes.
     */
    public static void throwIfBlank(String argument, String argumentName) throws IllegalArgumentException {
        throwIfEmpty(argument, argumentName);
        if (argument.trim().isEmpty()) {
            throw new IllegalArgumentException(argumentName + " is blank.");
        }
    }

    /**
     * Same null rule as throwIfNull, but it is the base of the validate family and throws
     * WrongArgumentException.
     */
    public static void validateNotNull(Object argument, String argumentName)
        throws WrongArgumentException {
        if (argument == null) {
            throw new WrongArgumentException(argumentName + " is null.");
        }
    }

    public static void validateNotEmpty(String argument, String argumentName) throws WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument.isEmpty()) {
            throw new WrongArgumentException(argumentName + " is empty.");
        }
    }

    public static void validateNotEmpty(String[] argument, String argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument.length == 0) {
            throw new WrongArgumentException(argumentName + " is empty.");
        }
    }

    public static void validateNotEmpty(byte[] argument, String  argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument.length == 0) {
            throw new WrongArgumentException(argumentName + " is empty.");
        }
    }

    public static void validateNotEmpty(Collection<?> argument, String  argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument.isEmpty()) {
            throw new WrongArgumentException(argumentName + " is empty.");
        }
    }

    public static void validateNotEmpty(Map<?,?> argument, String  argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument.isEmpty()) {
            throw new WrongArgumentException(argumentName + " is empty.");
        }
    }

    /**
     * Runs the whole chain, so null gives "is null.", "" gives "is empty." and "  " gives "is
     * blank.".
     */
    public static void validateNotBlank(String argument, String argumentName) throws WrongArgumentException {
        validateNotEmpty(argument, argumentName);
        if (argument.trim().isEmpty()) {
            throw new WrongArgumentException(argumentName + " is blank.");
        }
    }

    public static void validateNotNegative(Integer argument, String argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument < 0) {
            throw new WrongArgumentException(argumentName + " is negative.");
        }
    }

    /**
     * Long counterpart of the Integer check above; the null check again guards the unboxing.
     */
    public static void validateNotNegative(Long argument, String argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument < 0) {
            throw new WrongArgumentException(argumentName + " is negative.");
        }
    }

    public static void validateNotZero(Integer argument, String argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument == 0) {
            throw new WrongArgumentException(argumentName + " is zero.");
        }
    }

    public static void validateNotZero(Long argument, String argumentName) throws IllegalArgumentException, WrongArgumentException {
        validateNotNull(argument, argumentName);
        if (argument == 0L) {
            throw new WrongArgumentException(argumentName + " is zero.");
        }
    }

    /**
     * matches needs the whole string to consist of ASCII letters, digits and hyphens, so "abc-12"
     * passes while "abc_12" and "a b" fail. A blank value fails earlier with the "is blank."
     * message.
     */
    public static void validateId(String argument, String argumentName) throws WrongArgumentException {
        validateNotBlank(argument, argumentName);
        if (!argument.matches("[A-Za-z0-9-]+")) {
            throw new WrongArgumentException(argumentName + " contains not valid ID ('"
                    + argument + "' is not a valid ID).");
        }
    }

    /**
     * The pattern is compiled on every call. It also allows underscore, dot, colon and slash, so
     * "db.url:/x" passes. Failures always name the argument "parameter".
     */
    public static void validateParamName(String parameter) throws WrongArgumentException {
        validateNotBlank(parameter, "parameter");
        Pattern regex = Pattern.compile("[A-Za-z0-9_.:/-]+");
        if (!regex.matcher(parameter).matches()) {
            throw new WrongArgumentException("Parameter '" + parameter
                    + "' contains illegal characters.");
        }
    }

    /**
     * Allows ASCII letters, digits, hyphen and underscore, so "my_hook-1" passes but "my.hook"
     * fails.
     */
    public static void validateWebhookName(String argument, String argumentName) throws WrongArgumentException {
        validateNotBlank(argument, argumentName);
        if (!argument.matches("[A-Za-z0-9-_]+")) {
            throw new WrongArgumentException(argumentName + " is not valid webhook name ('"
                    + argument + "' is not a valid webhook name).");
        }
    }



    /**
     * A null, empty or blank argument fails validateNotBlank with WrongArgumentException. Only an
     * argument that is too long throws IllegalArgumentException.
     */
    public static void throwArgumentLength(int length, String argument, String argumentName) throws IllegalArgumentException, WrongArgumentException {
        ValidationUtils.validateNotBlank(argument, argumentName);
        // Surrounding whitespace is not counted. For example, with length 3, " abc " trims to 3
        // characters and passes, while "abcd" has 4 and is rejected.
        if(argument.trim().length()>length){
            throw new IllegalArgumentException(argumentName+" length can not be more than "+ length );
        }
    }
}
