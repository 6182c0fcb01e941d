package org.ralmemex.exception;

/**
 * 携带响应结果的异常
 */
public class CattleResponseException extends CattleException {
    /**
     * 响应结果 response body
     */
    private final String response;

    /**
     * @param message 异常信息
     * @param response 响应结果
     */
    public CattleResponseException(String message, String response) {
        // Code stays null.
        this(null, message, response);
    }

    /**
     * @param code 异常处理code
     * @param message 异常信息
     * @param response 响应结果
     */
    public CattleResponseException(Integer code, String message, String response) {
        // No cause is kept. The response is stored as given and may be null.
        super(code, message);
        this.response = response;
    }

    /**
     * @return 响应结果
     */
    public String getResponse() {
        return this.response;
    }
}
