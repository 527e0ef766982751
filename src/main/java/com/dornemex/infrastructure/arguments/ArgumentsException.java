package com.dornemex.infrastructure.arguments;

/**
 * Unchecked failure to load or write the runtime settings.
 */
public class ArgumentsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ArgumentsException(String msg) {
		super(msg);
	}

	public ArgumentsException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
