package com.dornemex.infrastructure;

/**
 * Unchecked failure of the application's own code, such as an illegal query column or a deploy
 * file that can't be read.
 */
public class ApplicationRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationRuntimeException(String msg) {
		super(msg);
	}

	public ApplicationRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
