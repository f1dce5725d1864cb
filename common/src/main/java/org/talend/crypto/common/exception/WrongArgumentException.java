package org.talend.crypto.common.exception;

/**
 * Thrown when an argument is not valid, for example a wrong key or malformed crypt data.
 * Unchecked, as {@link CryptoServiceException} is.
 */
public class WrongArgumentException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

    public WrongArgumentException(String message) {
        super(message);
    }

    public WrongArgumentException(Throwable cause) {
        super(cause);
    }

    public WrongArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

}
