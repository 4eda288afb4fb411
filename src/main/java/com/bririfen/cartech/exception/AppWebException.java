/*
 * A checked exception that tags each failure with one of four Error kinds next to the usual
 * message and cause, so handlers can branch on getErrorType, as LatestFragment's onException does
 * to single out NETWORK_ERROR.
 */
package com.bririfen.cartech.exception;

public class AppWebException extends Exception {

	public enum Error {

    	URL_ERROR,
		PARAM_ERROR,
		ENCRYPT_ERROR,
        NETWORK_ERROR
    
    }

	private static final long serialVersionUID = 4460216934984000086L;

    private Error errorType;

    public AppWebException(Error errorType) {
    	super();
        this.errorType = errorType;
    }

    public AppWebException(Error errorType, String detailMsg) {
        super(detailMsg);
        this.errorType = errorType;
    }

    public AppWebException(Error errorType, String detailMsg, Throwable cause) {
        super(detailMsg, cause);
        this.errorType = errorType;
    }

    public AppWebException(Error errorType, Throwable cause) {
        super(cause);
        this.errorType = errorType;
    }

	public Error getErrorType() {
		return errorType;
	}

	/**
	 * Builds class name, colon, kind, dash, message, e.g. NETWORK_ERROR with message "timeout"
	 * gives "com.bririfen.cartech.exception.AppWebException: NETWORK_ERROR-timeout"; without a
	 * message only the class name is returned and the kind is dropped.
	 */
	@Override
	public String toString() {
		String msg = getLocalizedMessage();
		String name = this.getClass().getName();
		String eType = this.getErrorType().toString();
		if (null != msg) {
			return name + ": " + eType + "-" + msg;
		}
		else {
			return name;
		}
	}

}
