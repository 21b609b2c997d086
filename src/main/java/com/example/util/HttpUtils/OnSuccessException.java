/*
 * Unchecked wrapper that carries another throwable as its cause, so callers need no throws clause.
 */
package com.example.util.HttpUtils;

/**
 * 用于成功回调执行过程中抛出异常
 *
 */
public class OnSuccessException extends RuntimeException {

    private static final long serialVersionUID = -6710914363381659854L;

    public OnSuccessException(Throwable cause) {
        super(cause);
    }
}
