package com.lorsalia.common.exception;

/**
 * Base of the app's checked exceptions.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
