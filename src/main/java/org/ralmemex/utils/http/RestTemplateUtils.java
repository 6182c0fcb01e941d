/*
 * Performs GET and POST calls through one RestTemplate and turns failures into CattleException.
 * Each public get/post builds headers with getHeaders, wraps them (and a POST body) in an
 * HttpEntity, and calls exchange, which sends the request through execute with a
 * ResponseEntityResponseExtractor. The variants returning T just take the body of the matching
 * ForEntity call. The request's Content-Type is handed to the extractor, so a response without
 * that header is read with the request's type, or as application/octet-stream when none was set.
 * Errors thrown during a get/post call are mapped by throwException.
 */
package org.ralmemex.utils.http;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.ralmemex.exception.CattleException;
import org.ralmemex.exception.CattleResponseException;
import org.ralmemex.exception.ExceptionWrapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate 使用工具类<br />
 * <br />
 * 主要包含以下使用：<br />
 * 1、GET, POST 方式，根据 ResponseEntity 或者返回值类型获取响应结果<br />
 * 2、对异常处理进行统一处理
 */
public class RestTemplateUtils {
    /**
     * Used only to log non-503 response errors in throwRestClientResponseException.
     */
    private static final Logger logger = LoggerFactory.getLogger(RestTemplateUtils.class);
    /**
     * 异常信息
     */
    private static final String MESSAGE = "message";
    /**
     * 异常处理code
     */
    private static final String EXCEPTION_CODE = "error-code";
    /**
     * 响应结果 response body
     */
    private static final String EXCEPTION_RESPONSE = "response";
    /**
     * 源
     */
    private static final String MESSAGE_SOURCE = "source";
    /**
     * 归属
     */
    private static final String SOURCE_OWNER = "cattle";
    /**
     * RestTemplate 对象
     */
    private final RestTemplate restTemplate;

    /**
     * @param restTemplate RestTemplate 对象
     */
    public RestTemplateUtils(RestTemplate restTemplate) {
        // The message converters are read from this RestTemplate on every call, so converters
        // changed on it later take effect for later calls.
        this.restTemplate = restTemplate;
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param request 请求体
     * @param responseType 响应结果对象
     */
    public <T, R> T post(String url, MediaType type, Map<String, String> headers, R request, ParameterizedTypeReference<T> responseType) {
        // Returns only the body; status and headers are dropped, and a response without a body
        // yields null.
        ResponseEntity<T> responseEntity = this.postForEntity(url, type, headers, request, responseType);
        return responseEntity.getBody();
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param request 请求体
     * @param responseType 响应结果对象
     */
    public <T, R> ResponseEntity<T> postForEntity(String url, MediaType type, Map<String, String> headers, R request,
                                                  ParameterizedTypeReference<T> responseType) {
        // A null type leaves Content-Type unset, which also leaves the response extractor without
        // a request-derived fallback media type.
        HttpHeaders httpHeaders = this.getHeaders(type, headers);
        HttpEntity<R> requestEntity = new HttpEntity<>(request, httpHeaders);

        // Any Throwable from the exchange, including converter and assertion failures, leaves this
        // method as a CattleException built by throwException.
        try {
            return this.exchange(url, HttpMethod.POST, requestEntity, responseType);
        } catch (Throwable e) {
            throw throwException(e);
        }
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param request 请求体
     * @param responseType 响应结果对象
     */
    public <T, R> T post(String url, MediaType type, Map<String, String> headers, R request, Class<T> responseType) {
        ResponseEntity<T> responseEntity = this.postForEntity(url, type, headers, request, responseType);
        return responseEntity.getBody();
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param request 请求体
     * @param responseType 响应结果对象
     */
    public <T, R> ResponseEntity<T> postForEntity(String url, MediaType type, Map<String, String> headers, R request,
                                                  Class<T> responseType) {
        HttpHeaders httpHeaders = this.getHeaders(type, headers);
        HttpEntity<R> requestEntity = new HttpEntity<>(request, httpHeaders);

        try {
            // Same flow as the type-reference overload; the Class drives both the Accept header
            // set by the callback and body conversion.
            return this.exchange(url, HttpMethod.POST, requestEntity, responseType);
        } catch (Throwable e) {
            throw throwException(e);
        }
    }

    /**
     * @param type 请求数据类型
     * @param headers header 对象
     */
    private HttpHeaders getHeaders(MediaType type, Map<String, String> headers) {
        // Each map entry is appended with add, so names that HttpHeaders treats as equal ignoring
        // case, such as "X-Id" and "x-id", end up as two values of one header rather than one
        // overwriting the other.
        HttpHeaders httpHeaders = new HttpHeaders();
        if (null != type) {
            httpHeaders.setContentType(type);
        }
        // A null or empty map yields headers holding at most the Content-Type.
        if (MapUtils.isNotEmpty(headers)) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String header = iterator.next();
                httpHeaders.add(header, headers.get(header));
            }
        }

        return httpHeaders;
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     */
    public <T> T get(String url, MediaType type, Map<String, String> headers, ParameterizedTypeReference<T> responseType) {
        ResponseEntity<T> responseEntity = this.getForEntity(url, type, headers, responseType);
        return responseEntity.getBody();
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     */
    public <T> ResponseEntity<T> getForEntity(String url, MediaType type, Map<String, String> headers,
                                              ParameterizedTypeReference<T> responseType) {
        // Passing null variables routes to the no-variables branch, since
        // MapUtils.isNotEmpty(null) is false.
        return this.getForEntity(url, type, headers, responseType, null);
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     * @param uriVariables 参数变量Map
     */
    public <T> T get(String url, MediaType type, Map<String, String> headers, ParameterizedTypeReference<T> responseType,
                     Map<String, ?> uriVariables) {
        ResponseEntity<T> responseEntity = this.getForEntity(url, type, headers, responseType, uriVariables);
        return responseEntity.getBody();
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     * @param uriVariables 参数变量Map
     */
    public <T> ResponseEntity<T> getForEntity(String url, MediaType type, Map<String, String> headers,
                                              ParameterizedTypeReference<T> responseType, Map<String, ?> uriVariables) {
        HttpHeaders httpHeaders = this.getHeaders(type, headers);
        // GET carries no body; the entity exists only to send the headers.
        HttpEntity<Object> requestEntity = new HttpEntity<>(httpHeaders);

        try {
            ResponseEntity<T> responseEntity;
            // A non-empty map travels as the single varargs element, so execute expands URL
            // placeholders by name, e.g. "/u/{id}" with {id=5} becomes "/u/5"; otherwise no
            // variables are passed at all.
            if (MapUtils.isNotEmpty(uriVariables)) {
                responseEntity = this.exchange(url, HttpMethod.GET, requestEntity, responseType, uriVariables);
            } else {
                responseEntity = this.exchange(url, HttpMethod.GET, requestEntity, responseType);
            }

            return responseEntity;
        } catch (Throwable e) {
            throw throwException(e);
        }
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     */
    public <T> T get(String url, MediaType type, Map<String, String> headers, Class<T> responseType) {
        ResponseEntity<T> responseEntity = this.getForEntity(url, type, headers, responseType);
        return responseEntity.getBody();
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     */
    public <T> ResponseEntity<T> getForEntity(String url, MediaType type, Map<String, String> headers, Class<T> responseType) {
        return this.getForEntity(url, type, headers, responseType, null);
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     * @param uriVariables 参数变量Map
     */
    public <T> T get(String url, MediaType type, Map<String, String> headers, Class<T> responseType, Map<String, ?> uriVariables) {
        ResponseEntity<T> responseEntity = this.getForEntity(url, type, headers, responseType, uriVariables);
        return responseEntity.getBody();
    }

    /**
     * @param url 请求地址
     * @param type 请求数据类型
     * @param headers header 对象
     * @param responseType 响应结果对象
     * @param uriVariables 参数变量Map
     */
    public <T> ResponseEntity<T> getForEntity(String url, MediaType type, Map<String, String> headers, Class<T> responseType,
                                              Map<String, ?> uriVariables) {
        HttpHeaders httpHeaders = this.getHeaders(type, headers);
        HttpEntity<Object> requestEntity = new HttpEntity<>(httpHeaders);

        try {
            ResponseEntity<T> responseEntity;
            // Same branching as the type-reference overload, so a null or empty map sends no
            // variables.
            if (MapUtils.isNotEmpty(uriVariables)) {
                responseEntity = this.exchange(url, HttpMethod.GET, requestEntity, responseType, uriVariables);
            } else {
                responseEntity = this.exchange(url, HttpMethod.GET, requestEntity, responseType);
            }
            return responseEntity;
        } catch (Throwable e) {
            throw throwException(e);
        }
    }

    /**
     * 统一处理异常
     *
     * @param e 需要处理的异常
     */
    private CattleException throwException(Throwable e) {
        // 如果是 RestClientResponseException 异常，需要特殊对待
        if (e instanceof RestClientResponseException ex) {
            // Response errors carry a status, headers and body, so they get their own mapping
            // instead of the generic rules below.
            return throwRestClientResponseException(ex);
        }

        // IllegalStateException 使用 code 1
        if (e instanceof IllegalStateException) {
            // IllegalStateException includes the "没有结果" failure raised by nonNull when execute
            // yields no result.
            return new CattleException(1, e.getMessage(), e);
        } else if (e instanceof ResourceAccessException ex && (null != ex.getCause() && ex.getCause() instanceof ConnectException)) {
            // 连接不上访问端的异常，同样使用 code 1
            return new CattleException(1, e.getMessage(), e);
        }

        // 剩下的异常，直接包装
        return ExceptionWrapUtils.wrap(e);
    }

    /**
     * 特殊对待 RestClientResponseException 异常
     *
     * @param e 需要处理的异常
     */
    private CattleException throwRestClientResponseException(RestClientResponseException e) {
        // Stays null unless the response came from a cattle source; the fallback at the end fills
        // it otherwise.
        CattleException cattleException = null;
        String message;
        Integer code = null;
        // exceptionCode is read only by the fallback, so a 503 from a cattle source gets the code
        // from its body instead of 1.
        int exceptionCode = 0;
        // 503 的情况下，不需要进行异常日志打印，而且 code 置为 1
        if (e.getStatusCode().isSameCodeAs(HttpStatus.SERVICE_UNAVAILABLE)) {
            exceptionCode = 1;
        } else {
            // Every status other than 503 is logged with its stack trace before being mapped.
            logger.error(e.getMessage(), e);
        }

        // 针对源自 cattle 的异常，解析异常中的 message，并保留继续向上抛出
        if (e.getResponseHeaders().containsKey(MESSAGE_SOURCE) && SOURCE_OWNER.equals(e.getResponseHeaders().getFirst(MESSAGE_SOURCE))) {
            // The body is converted to a map; the casts below require "message" and "response" to
            // be strings and "error-code" an Integer, and a missing "message" leaves the message
            // null.
            Map<String, Object> errorResponse = e.getResponseBodyAs(new ParameterizedTypeReference<Map<String, Object>>() {
            });
            message = (String) errorResponse.get(MESSAGE);

            // Example: body {"message":"bad","error-code":7} with no "response" key yields
            // CattleException(7, "bad"); adding "response":"r" yields CattleResponseException(7,
            // "bad", "r").
            if (errorResponse.containsKey(EXCEPTION_CODE)) {
                code = (Integer) errorResponse.get(EXCEPTION_CODE);
            }

            if (errorResponse.containsKey(EXCEPTION_RESPONSE)) {
                String response = (String) errorResponse.get(EXCEPTION_RESPONSE);
                if (null != code) {
                    cattleException = new CattleResponseException(code, message, response);
                } else {
                    cattleException = new CattleResponseException(message, response);
                }
            } else {
                if (null != code) {
                    cattleException = new CattleException(code, message);
                } else {
                    cattleException = new CattleException(message);
                }
            }

        }

        // Reached for any response whose source header is absent or not "cattle". For example, a
        // 503 gives CattleResponseException(1, e.getMessage(), raw body), while any other status
        // gets code 0.
        if (null == cattleException) {
            String responseBody = e.getResponseBodyAsString();
            cattleException = new CattleResponseException(exceptionCode, e.getMessage(), responseBody);
        }
        return cattleException;
    }

    /**
     * @param url 资源路径
     * @param method 请求方式
     * @param requestEntity requestEntity 对象
     * @param responseType 接收数据类型
     * @param uriVariables 参数变量
     */
    private <T> ResponseEntity<T> exchange(String url, HttpMethod method, @Nullable HttpEntity<?> requestEntity,
                                           ParameterizedTypeReference<T> responseType, Object... uriVariables) throws RestClientException {
        // The generic Type from the reference both tells the request callback what to accept and
        // drives body conversion in the extractor.
        Type type = responseType.getType();
        RequestCallback requestCallback = restTemplate.httpEntityCallback(requestEntity, type);
        // The request's Content-Type becomes the response's fallback media type; it is null when
        // the entity or its header is absent.
        MediaType mediaType = this.getMediaType(requestEntity);
        ResponseExtractor<ResponseEntity<T>> responseExtractor = this.responseEntityExtractor(type, mediaType);
        // nonNull turns a null result from execute into an IllegalStateException.
        return nonNull(this.execute(url, method, requestCallback, responseExtractor, uriVariables));
    }

    /**
     * @param url 资源路径
     * @param method 请求方式
     * @param requestEntity requestEntity 对象
     * @param responseType 接收数据类型
     * @param uriVariables 参数变量
     */
    public <T> ResponseEntity<T> exchange(String url, HttpMethod method, @Nullable HttpEntity<?> requestEntity,
                                          Class<T> responseType, Object... uriVariables) throws RestClientException {
        // Callers of this public method receive RestClientException and other failures unmapped,
        // since nothing here goes through throwException; the get/post methods wrap it themselves.
        RequestCallback requestCallback = restTemplate.httpEntityCallback(requestEntity, responseType);
        MediaType mediaType = this.getMediaType(requestEntity);
        ResponseExtractor<ResponseEntity<T>> responseExtractor = this.responseEntityExtractor(responseType, mediaType);
        return nonNull(this.execute(url, method, requestCallback, responseExtractor, uriVariables));
    }

    /**
     * 单个 Map 参数按名称填充占位符（getForEntity 即如此传入），否则按位置填充
     *
     * @param uriVariables 参数变量
     */
    private <T> T execute(String url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor,
                          Object... uriVariables) {
        // Example: getForEntity passes a Map as the only vararg, so it reaches the named-variable
        // overload. Zero values, several values, or one non-Map value are expanded by position in
        // order.
        return uriVariables.length == 1 && uriVariables[0] instanceof Map<?, ?> map
                ? restTemplate.execute(url, method, requestCallback, responseExtractor, (Map<String, ?>) map)
                : restTemplate.execute(url, method, requestCallback, responseExtractor, uriVariables);
    }

    /**
     * @param requestEntity requestEntity 对象
     */
    private MediaType getMediaType(HttpEntity<?> requestEntity) {
        // Null-safe in both steps: a null entity or a missing Content-Type header gives null.
        HttpHeaders httpHeaders = Optional.ofNullable(requestEntity).map(HttpEntity::getHeaders).orElse(null);
        return Optional.ofNullable(httpHeaders).map(HttpHeaders::getContentType).orElse(null);
    }

    /**
     * @param result 结果对象
     */
    private static <T> T nonNull(@Nullable T result) {
        // Assert.state throws IllegalStateException, which throwException maps to code 1 when the
        // call came through a public get/post.
        Assert.state(result != null, "没有结果");
        return result;
    }

    /**
     * 获取 response body
     *
     * @param responseType 响应结果对象
     * @param mediaType MediaType
     */
    private <T> ResponseExtractor<ResponseEntity<T>> responseEntityExtractor(Type responseType, MediaType mediaType) {
        // A new extractor is built per request, carrying that request's fallback media type.
        return new ResponseEntityResponseExtractor<T>(responseType, restTemplate.getMessageConverters(), mediaType);
    }

    /**
     * ResponseEntity 子类
     *
     * @param <T> T
     */
    private class ResponseEntityResponseExtractor<T> implements ResponseExtractor<ResponseEntity<T>> {
        /**
         * Null when no body should be read; extractData then returns only status and headers.
         */
        @Nullable
        private final HttpMessageConverterExtractor<T> delegate;

        public ResponseEntityResponseExtractor(@Nullable Type responseType, List<HttpMessageConverter<?>> messageConverters,
                                               MediaType mediaType) {
            // A null or Void type skips body conversion entirely; for example, getForEntity with
            // Void.class returns an entity with no body.
            if (responseType != null && Void.class != responseType) {
                this.delegate = new HttpMessageConverterExtractorEnhancer<T>(responseType, messageConverters, mediaType);
            } else {
                this.delegate = null;
            }
        }

        @Override
        public ResponseEntity<T> extractData(ClientHttpResponse response) throws IOException {
            if (this.delegate != null) {
                // The enhanced extractor picks the converter from the response Content-Type,
                // falling back to the request's type and then octet-stream.
                T body = this.delegate.extractData(response);
                return ResponseEntity.status(response.getStatusCode())
                        .headers(response.getHeaders()).body(body);
            } else {
                // The response stream is not read here, so an entity without a body is built from
                // status and headers alone.
                return ResponseEntity.status(response.getStatusCode())
                        .headers(response.getHeaders()).build();
            }
        }
    }

}
