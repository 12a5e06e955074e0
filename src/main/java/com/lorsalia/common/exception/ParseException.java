package com.lorsalia.common.exception;

/**
 * Data could not be read into the app's model.
 */
public class ParseException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}
}
