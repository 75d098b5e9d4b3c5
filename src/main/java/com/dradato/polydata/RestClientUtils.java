/*
 * Builds the HTTP stack for the store API: an Apache HttpClient with timeouts, wrapped in a Spring
 * request factory, inside a RestTemplate. The template gets JSON, string and byte-array converters
 * plus an error handler that accepts every status. PolyDataClient builds one of these per
 * instance.
 */
package com.dradato.polydata;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Rest client utils for interaction with store rest api.
 * 
 */

public class RestClientUtils {

	/**
	 * 60000 ms, used below for both the connect and the socket read timeout.
	 */
	private static final int DEFAULT_READ_TIMEOUT_MILLISECONDS = 60 * 1000; // ms
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 100;
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 5;

	public static HttpClient httpClient() {

		BasicHttpParams params = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(params);
		// "http.connection.timeout" limits connection setup and "http.socket.timeout" limits
		// waiting for data. Both are 60 s, so a stalled request can block its caller for up to a
		// minute per phase.
		httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_READ_TIMEOUT_MILLISECONDS);
		httpClient.getParams().setIntParameter("http.socket.timeout", DEFAULT_READ_TIMEOUT_MILLISECONDS);

		return httpClient;

	}

	public static ClientHttpRequestFactory httpRequestFactory() {
		return new HttpComponentsClientHttpRequestFactory(httpClient());
	}

	public static RestTemplate restTemplate() {
		RestTemplate restTemplate = new RestTemplate(httpRequestFactory());

		// These are appended after the template's default converters. Since RestTemplate uses the
		// first converter that can handle a type, the defaults take precedence where both qualify.
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());

		// Never treat a response as an error, callers check the status themselves
		restTemplate.setErrorHandler(new ResponseErrorHandler() {

			@Override
			public boolean hasError(ClientHttpResponse response) {
				// Returning false means handleError is never called, so 4xx and 5xx responses come
				// back as ordinary ResponseEntity values.
				return false;
			}

			@Override
			public void handleError(ClientHttpResponse response) {
			}
		});
		return restTemplate;
	}
}
