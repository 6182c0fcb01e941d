/*
 * Response extractor that changes only how the body's media type is chosen. The response's own
 * Content-Type wins, then the media type given at construction, then application/octet-stream. The
 * chosen type then selects the message converter during the inherited extraction.
 */
package org.ralmemex.utils.http;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.HttpMessageConverterExtractor;

/**
 * 响应头没有 content_type 时，使用给定的 MediaType，否则使用 application/octet-stream
 */
class HttpMessageConverterExtractorEnhancer<T> extends HttpMessageConverterExtractor<T> {
    private final MediaType mediaType;

    HttpMessageConverterExtractorEnhancer(Type responseType,
                                          List<HttpMessageConverter<?>> messageConverters,
                                          MediaType mediaType) {
        super(responseType, messageConverters);
        this.mediaType = mediaType;
    }

    @Override
    protected MediaType getContentType(ClientHttpResponse response) {
        // Both fallbacks are evaluated eagerly. For example, a response with no Content-Type
        // header and a null mediaType is read as application/octet-stream.
        return Optional.ofNullable(response.getHeaders().getContentType())
                .orElse(Optional.ofNullable(this.mediaType).orElse(MediaType.APPLICATION_OCTET_STREAM));
    }
}
