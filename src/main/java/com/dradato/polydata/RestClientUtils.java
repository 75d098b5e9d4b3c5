package com.dradato.polydata;

import org.a.c.a.g;
import org.a.c.a.i;
import org.a.c.a.k;
import org.a.c.b.b.a;
import org.a.c.b.b_2;
import org.a.c.b.j;
import org.a.e.a.h;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Rest client utils for interaction with store rest api.
 * 
 */

public class RestClientUtils {

	private static final int DEFAULT_READ_TIMEOUT_MILLISECONDS = 60 * 1000; // ms
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 100;
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 5;

	public static HttpClient httpClient() {

		BasicHttpParams params = new BasicHttpParams();
		HttpClient httpClient = new DefaultHttpClient(params);
		httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_READ_TIMEOUT_MILLISECONDS);

		return httpClient;

	}

	public static g httpRequestFactory() {
		return new k(httpClient());
	}

	public static org.a.e.a.k restTemplate() {
		org.a.e.a.k restTemplate = new org.a.e.a.k(httpRequestFactory());

		restTemplate.c().add(new a());
		restTemplate.c().add(new j());
		restTemplate.c().add(new b_2());

		// Never treat a response as an error, callers check the status themselves
		restTemplate.a(new h() {

			@Override
			public boolean hasError(i response) {
				return false;
			}

			@Override
			public void handleError(i response) {
			}
		});
		return restTemplate;
	}
}
