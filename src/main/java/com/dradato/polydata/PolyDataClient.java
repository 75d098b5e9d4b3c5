package com.dradato.polydata;

import android.net.Uri;

import com.dradato.polydata.beans.CommentRequest;
import com.dradato.polydata.beans.LoginRequest;
import com.dradato.polydata.beans.RegisterRequest;
import com.dradato.polydata.beans.Response;
import com.dradato.polydata.beans.VoteRequest;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Rest client for poly backend
 */
public class PolyDataClient {

	protected String baseDomain = "192.168.0.2:8080";
	protected String poly = "";

	protected RestTemplate restTemplate;
	/**
	 * Response of the most recent call that records one. isLoggedIn, logout and getCaptchaImage
	 * leave it unchanged.
	 */
	protected ResponseEntity<Response> lastResponse;

	public PolyDataClient(String baseDomain, String poly) {
		this.baseDomain = baseDomain;
		this.poly = poly;
		// The template from RestClientUtils treats no status as an error, which is what lets the
		// status checks below run instead of exceptions.
		restTemplate = RestClientUtils.restTemplate();
	}

	/**
	 * Check that login is not registered yet in given poly
	 */
	public synchronized boolean existLogin(String poly, String login) {
		// Uses the poly argument, not the field, so any poly can be checked.
		Uri.Builder builder = Uri.parse("http://" + baseDomain + "/store/" + poly + "/").buildUpon();
		builder.appendQueryParameter("login", login);
		String url = builder.build().toString();

		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		// True only on 404, meaning the login is free. Any other status, server errors included,
		// gives false.
		return response.getStatusCode() == HttpStatus.NOT_FOUND;
	}

	public String getBaseDomain() {
		return baseDomain;
	}

	/**
	 * Get captcha image
	 */
	public synchronized byte[] getCaptchaImage() {
		// The current time as a query string gives each captcha request a distinct URL.
		String url = "http://" + baseDomain + "/captcha?" + System.currentTimeMillis();
		return restTemplate.getForEntity(url, byte[].class).getBody();

	}

	public synchronized List<String> getCategories() {
		String url = "http://" + baseDomain + "/store/" + poly + "/categories";
		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		// Any non-200 status returns null. The status stays readable through getLastResponse.
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return (List<String>) response.getBody().getData();
	}

	/**
	 * Request document by id
	 */
	public synchronized Document getDoc(String docId) {
		String url = "http://" + baseDomain + "/store/" + poly + "/doc/" + docId;
		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		// The response data is cast to a JSON object map and wrapped in a Document.
		return new Document((Map<String, Object>) response.getBody().getData());
	}

	/**
	 * Get latest response from server
	 */
	public ResponseEntity<Response> getLastResponse() {
		return lastResponse;
	}

	/**
	 * Request documents
	 * 
	 * @param lastKey
	 *            last key to use key->startkey
	 */
	public synchronized DocumentList getNewDocs(String lastKey, String category, String tag, Integer limit) {

		String url = "http://" + baseDomain + "/store/" + poly + "/new";
		if (lastKey != null) {
			url += "/startkey/" + lastKey;
		}
		// Build uri
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (category != null) {
			builder.appendQueryParameter("category", category);
		}
		if (tag != null) {
			builder.appendQueryParameter("tag", tag);
		}
		if (limit != null) {
			// The limit is sent as the "count" parameter.
			builder.appendQueryParameter("count", "" + limit);
		}
		url = builder.build().toString();

		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new DocumentList((List<Document>) response.getBody().getData());
	}

	public String getPoly() {
		return poly;
	}

	/**
	 * Get few random docs
	 */
	public synchronized DocumentList getRandomDocs(String category, String tag, Integer limit) {
		// Build uri
		Uri.Builder builder = Uri.parse("http://" + baseDomain + "/store/" + poly + "/random").buildUpon();
		if (category != null) {
			builder.appendQueryParameter("category", category);
		}
		if (tag != null) {
			builder.appendQueryParameter("tag", tag);
		}
		if (limit != null) {
			builder.appendQueryParameter("count", "" + limit);
		}
		String url = builder.build().toString();

		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new DocumentList((List<Document>) response.getBody().getData());
	}

	/**
	 * Get list of popular tags
	 */
	public synchronized DocumentList getTags() {
		// Unlike the other GETs, any Throwable is swallowed and null returned. If the request
		// throws, lastResponse still holds the previous call's response, so null here does not
		// reveal the cause.
		try {
			String url = "http://" + baseDomain + "/store/" + poly + "/tags";
			ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
			lastResponse = response;
			if (response.getStatusCode().value() != HttpStatus.OK.value())
				return null;
			return new DocumentList((List<Document>) response.getBody().getData());
		} catch (Throwable ex) {
		}
		return null;
	}

	/**
	 * Get top rated docs
	 */
	public synchronized DocumentList getTopRatioDocs(String category, String tag) {
		// Same filters as getRandomDocs, but with no count parameter.
		Uri.Builder builder = Uri.parse("http://" + baseDomain + "/store/" + poly + "/top/ratio").buildUpon();
		if (category != null) {
			builder.appendQueryParameter("category", category);
		}
		if (tag != null) {
			builder.appendQueryParameter("tag", tag);
		}
		String url = builder.build().toString();
		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new DocumentList((List<Document>) response.getBody().getData());
	}

	/**
	 * Get most voted docs
	 */
	public synchronized DocumentList getTopVotesDocs(String category, String tag) {
		Uri.Builder builder = Uri.parse("http://" + baseDomain + "/store/" + poly + "/top/votes").buildUpon();
		if (category != null) {
			builder.appendQueryParameter("category", category);
		}
		if (tag != null) {
			builder.appendQueryParameter("tag", tag);
		}
		String url = builder.build().toString();
		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new DocumentList((List<Document>) response.getBody().getData());
	}

	/**
	 * Check if user is logged in
	 */
	public synchronized boolean isLoggedIn() {
		// Same session URL as login and logout: GET checks the session, POST creates it, DELETE
		// ends it. Only status 200 counts as logged in.
		String url = Uri.parse("http://" + baseDomain + "/store/" + poly + "/session").buildUpon().build().toString();
		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		return response.getStatusCode() == HttpStatus.OK;
	}

	/**
	 * List paginated comments
	 */
	public synchronized DocumentList listComments(String id, String startKey) {
		String url = "http://" + baseDomain + "/store/" + poly + "/doc/" + id + "/comment";
		if (startKey != null) {
			url += "/startkey/" + startKey;
		}
		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new DocumentList((List<Document>) response.getBody().getData());
	}

	/**
	 * Send auth request with pass login
	 */
	public synchronized Boolean login(String login, String pass) {
		String url = Uri.parse("http://" + baseDomain + "/store/" + poly + "/session").buildUpon().build().toString();

		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setLogin(login);
		loginRequest.setPass(pass);

		ResponseEntity<Response> response = restTemplate.postForEntity(url, loginRequest, Response.class);
		lastResponse = response;
		// Never null here, despite the boxed return type.
		return response.getStatusCode() == HttpStatus.OK;
	}

	/**
	 * Logging out
	 */
	public synchronized void logout() {
		String url = Uri.parse("http://" + baseDomain + "/store/" + poly + "/session").buildUpon().build().toString();
		restTemplate.delete(url);
	}

	/**
	 * Register new user account
	 */
	public synchronized Boolean newUser(String poly, String login, String pass, String email, String captcha) {
		try {
			// Uses the poly argument. This POSTs to the same /new path that getNewDocs reads with
			// GET.
			String url = Uri.parse("http://" + baseDomain + "/store/" + poly + "/new").buildUpon().build().toString();

			RegisterRequest registerRequest = new RegisterRequest();
			registerRequest.setLogin(login);
			registerRequest.setPass(pass);
			registerRequest.setEmail(email);
			registerRequest.setCaptcha(captcha);

			ResponseEntity<Response> response = restTemplate.postForEntity(url, registerRequest, Response.class);
			lastResponse = response;
			return response.getStatusCode() == HttpStatus.OK;
		} catch (Throwable ex) {
			ex.printStackTrace();
			// Three outcomes: true on 200, false on any other status, null when an exception was
			// thrown.
			return null;
		}
	}

	/**
	 * Post comment with text
	 */
	public synchronized Boolean postComment(String docId, String comment) {
		// docId goes into the path unencoded.
		String url = Uri.parse("http://" + baseDomain + "/store/" + poly + "/doc/" + docId + "/comment/add").buildUpon()
				.build().toString();

		CommentRequest commentRequest = new CommentRequest();
		commentRequest.setComment(comment);

		ResponseEntity<Response> response = restTemplate.postForEntity(url, commentRequest, Response.class);
		lastResponse = response;
		return response.getStatusCode() == HttpStatus.OK;
	}

	/**
	 * Lookout for documents
	 */
	public synchronized DocumentList searchDocs(String query) {
		Uri.Builder builder = Uri.parse("http://" + baseDomain + "/store/" + poly + "/search").buildUpon();
		// The query text is percent-encoded by Uri.Builder.
		builder.appendQueryParameter("query", query);
		String url = builder.build().toString();

		ResponseEntity<Response> response = restTemplate.getForEntity(url, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new DocumentList((List<Document>) response.getBody().getData());
	}

	public void setBaseDomain(String baseDomain) {
		this.baseDomain = baseDomain;
	}

	public void setLastResponse(ResponseEntity<Response> lastResponse) {
		this.lastResponse = lastResponse;
	}

	public void setPoly(String poly) {
		this.poly = poly;
	}

	/**
	 * Post vote on doc
	 */
	public synchronized Document vote(String docId, int vote, String deviceId) {
		// On 200 the server returns the voted document, which is rebuilt from the response data.
		String url = Uri.parse("http://" + baseDomain + "/store/" + poly + "/doc/" + docId + "/vote/add").buildUpon()
				.build().toString();
		VoteRequest voteRequest = new VoteRequest();
		voteRequest.setVote(vote);
		voteRequest.setDeviceId(deviceId);

		ResponseEntity<Response> response = restTemplate.postForEntity(url, voteRequest, Response.class);
		lastResponse = response;
		if (response.getStatusCode().value() != HttpStatus.OK.value())
			return null;
		return new Document((Map<String, Object>) response.getBody().getData());
	}
}
