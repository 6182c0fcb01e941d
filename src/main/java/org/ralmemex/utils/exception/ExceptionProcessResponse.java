package org.ralmemex.utils.exception;

/**
 * 响应体子类
 *
 * @param httpStatus 响应状态码
 * @param exceptionCode 异常处理code
 * @param message 异常处理信息
 * @param response 异常处理返回值
 */
public record ExceptionProcessResponse(Integer httpStatus, Integer exceptionCode, String message, String response) {}
