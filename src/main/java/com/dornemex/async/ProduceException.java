/*
 * Unchecked exception with a message and optional cause, declared by the Producer methods for
 * failed produce operations.
 */
package com.dornemex.async;

public class ProduceException extends RuntimeException {

    private static final long serialVersionUID = 7293197485250922711L;

    public ProduceException(String msg) {
        super(msg);
    }

    public ProduceException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
