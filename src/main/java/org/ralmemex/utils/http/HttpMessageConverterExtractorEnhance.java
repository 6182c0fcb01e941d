package org.ralmemex.utils.http;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.HttpMessageConverterExtractor;

/**
 * HttpMessageConverterExtractorEnhance 增强 {@link HttpMessageConverterExtractor} 的功能, 响应没有 Content-Type 时使用指定的媒体类型
 *
 * @param <T> 响应的类型
 */
class HttpMessageConverterExtractorEnhance<T> extends HttpMessageConverterExtractor<T> {

    /**
     * May be null; getContentType then falls back to application/octet-stream.
     */
    private final MediaType mediaType;

    /**
     * 使用给定参数创建一个 HttpMessageConverterExtractorEnhance 对象
     *
     * @param responseType 期望响应的类型
     * @param messageConverters 需要使用的消息转换器
     * @param mediaType 响应内容的媒体类型
     *
     * @see HttpMessageConverterExtractor#HttpMessageConverterExtractor(Type, List)
     */
    HttpMessageConverterExtractorEnhance(Type responseType, List<HttpMessageConverter<?>> messageConverters, MediaType mediaType) {
        super(responseType, messageConverters);
        this.mediaType = mediaType;
    }

    /**
     * 依次使用响应的 Content-Type、指定的媒体类型, 都没有时使用 application/octet-stream
     *
     * @see MediaType#APPLICATION_OCTET_STREAM
     * @see HttpMessageConverterExtractor#getContentType(ClientHttpResponse)
     */
    protected MediaType getContentType(ClientHttpResponse response) {
        // The response header always wins, and the configured type is used only when the header is
        // absent. For example, a text/plain response stays text/plain even if mediaType is JSON.
        // The fallback value is built eagerly by orElse, but it is cheap and has no side effects.
        return Optional
                .ofNullable(response.getHeaders().getContentType())
                .orElse(Optional.ofNullable(mediaType).orElse(MediaType.APPLICATION_OCTET_STREAM));
    }
}
