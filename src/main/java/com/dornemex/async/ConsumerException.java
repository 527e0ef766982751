package com.dornemex.async;

/**
 * Unchecked, so consumers can throw it without declaring it.
 */
public class ConsumerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConsumerException(String msg) {
        super(msg);
    }

    public ConsumerException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
