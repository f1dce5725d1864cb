/*
 * An unchecked exception whose four constructors forward an optional message and cause unchanged
 * to RuntimeException, so methods can throw it without declaring it.
 */
package org.talend.crypto.common.exception;

public class CryptoServiceException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public CryptoServiceException()  {
        super();
    }

    public CryptoServiceException(String message) {
        super(message);
    }

    public CryptoServiceException(Throwable cause) {
        super(cause);
    }

    public CryptoServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
