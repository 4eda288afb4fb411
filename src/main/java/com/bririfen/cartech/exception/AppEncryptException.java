/*
 * A checked exception that adds nothing to Exception: each constructor passes its optional message
 * and cause straight to the matching super constructor.
 */
package com.bririfen.cartech.exception;

public class AppEncryptException extends Exception {

	private static final long serialVersionUID = -1139881263174080015L;

	public AppEncryptException() {
        super();
    }

	public AppEncryptException(String detailMsg) {
        super(detailMsg);
    }

    public AppEncryptException(String detailMsg, Throwable cause) {
        super(detailMsg, cause);
    }

    public AppEncryptException(Throwable cause) {
        super(cause);
    }

}
