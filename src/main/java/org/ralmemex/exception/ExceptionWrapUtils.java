package org.ralmemex.exception;

/**
 * 异常包装工具类
 */
public final class ExceptionWrapUtils {

    private ExceptionWrapUtils() {}

    /**
     * 包装为 {@link CattleException}，本身已是 CattleException 时原样返回
     *
     * @param e 需要包装的异常
     * @return CattleException
     */
    public static CattleException wrap(Throwable e) {
        // Subclasses such as CattleResponseException also come back unchanged, keeping their code
        // and response.
        if (e instanceof CattleException cattleException) {
            return cattleException;
        }
        // e must not be null. The wrapper has a null code.
        return new CattleException(e.getMessage(), e);
    }
}
