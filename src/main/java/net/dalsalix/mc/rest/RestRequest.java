/*
 * Holds one HTTP request's settings in final fields, filled in through the nested Builder.
 * Builder.from copies an existing request so that callers can change a few settings and build a
 * new one. The constructor and getters hand out the header list and body array as given, while the
 * Builder's setHeaders copies the list.
 */
package net.dalsalix.mc.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates all properties of a REST HTTP request.
 */
public class RestRequest {

	private final String url;
	private final RestRequest.HttpMethod httpMethod;
	private final String contentType;
	private final String accept;
	private final String acceptCharset;
	private final String authToken;
	private final List<RequestHeader> headers;
	private final byte[] body;

	public RestRequest(String url,
						HttpMethod httpMethod,
						String contentType,
						String accept,
						String acceptCharset,
						String authToken,
						List<RequestHeader> headers,
						byte[] body) {
		this.url = url;
		this.httpMethod = httpMethod;
		this.contentType = contentType;
		this.accept = accept;
		this.acceptCharset = acceptCharset;
		this.authToken = authToken;
		this.headers = headers;
		this.body = body;
	}

	public String getAcceptCharset() {
		return acceptCharset;
	}

	public String getAuthToken() {
		return authToken;
	}

	public byte[] getBody() {
		return body;
	}

	public String getAccept() {
		return accept;
	}

	public String getContentType() {
		return contentType;
	}

	public List<RequestHeader> getHeaders() {
		return headers;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public String getUrl() {
		return url;
	}

	public enum HttpMethod {
		GET, DELETE, PUT, POST, PATCH
	}

	/**
	 * Every field starts as null. build does no validation, so a request may lack a url or method.
	 */
	public static class Builder {
		private String url;
		private RestRequest.HttpMethod httpMethod;
		private String contentType;
		private String accept;
		private String acceptCharset;
		private String authToken;
		private List<RequestHeader> headers;
		private byte[] body;

		/**
		 * setHeaders copies the header list, so headers added to the new builder leave the source
		 * request's list unchanged; the body array is shared.
		 */
		public static Builder from(RestRequest request) {
			return new Builder()
					.setUrl(request.getUrl())
					.setHttpMethod(request.getHttpMethod())
					.setContentType(request.getContentType())
					.setAccept(request.getAccept())
					.setAcceptCharset(request.getAcceptCharset())
					.setAuthToken(request.getAuthToken())
					.setHeaders(request.getHeaders())
					.setBody(request.getBody());
		}

		/**
		 * Creates the list on first use. The built request's headers stay null if none were ever
		 * added or set.
		 */
		public RestRequest.Builder addHeader(RequestHeader header) {
			if (headers == null) {
				headers = new ArrayList<>();
			}

			headers.add(header);
			return this;
		}

		/**
		 * Appends to any headers already present instead of replacing them. A null argument throws
		 * NullPointerException.
		 */
		public RestRequest.Builder addHeaders(List<RequestHeader> headers) {
			for (RequestHeader header : headers) {
				this.addHeader(header);
			}

			return this;
		}

		/**
		 * The built request shares this builder's header list, so addHeader calls made after build
		 * also show up in that request.
		 */
		public RestRequest build() {
			return new RestRequest(url, httpMethod, contentType, accept, acceptCharset, authToken, headers, body);
		}

		/**
		 * Replaces the current headers with a copy of the argument, or clears them when given
		 * null.
		 */
		public RestRequest.Builder setHeaders(List<RequestHeader> headers) {

			if (headers == null) {
				this.headers = null;
			} else {
				this.headers = new ArrayList<>(headers);
			}

			return this;
		}

		public RestRequest.Builder setAcceptCharset(String acceptCharset) {
			this.acceptCharset = acceptCharset;
			return this;
		}

		public RestRequest.Builder setAuthToken(String authToken) {
			this.authToken = authToken;
			return this;
		}

		/**
		 * Stores the array reference without copying it.
		 */
		public RestRequest.Builder setBody(byte[] body) {
			this.body = body;
			return this;
		}

		public RestRequest.Builder setAccept(String accept) {
			this.accept = accept;
			return this;
		}

		public Builder setContentType(String contentType) {
			this.contentType = contentType;
			return this;
		}

		public Builder setHttpMethod(HttpMethod httpMethod) {
			this.httpMethod = httpMethod;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}
	}
}
