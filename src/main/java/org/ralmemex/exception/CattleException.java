package org.ralmemex.exception;

/**
 * 通用运行时异常，可携带异常处理code
 */
public class CattleException extends RuntimeException {
    /**
     * 异常处理code，未指定时为 null
     */
    private final Integer code;

    /**
     * @param message 异常信息
     */
    public CattleException(String message) {
        // Code and cause are both null.
        this(null, message, null);
    }

    /**
     * @param message 异常信息
     * @param cause 原因
     */
    public CattleException(String message, Throwable cause) {
        this(null, message, cause);
    }

    /**
     * @param code 异常处理code
     * @param message 异常信息
     */
    public CattleException(Integer code, String message) {
        this(code, message, null);
    }

    /**
     * @param code 异常处理code
     * @param message 异常信息
     * @param cause 原因
     */
    public CattleException(Integer code, String message, Throwable cause) {
        // Cause may be null. A null code means no handling code was given.
        super(message, cause);
        this.code = code;
    }

    /**
     * @return 异常处理code
     */
    public Integer getCode() {
        // May be null, so unboxing it straight into an int throws NullPointerException.
        return this.code;
    }
}
