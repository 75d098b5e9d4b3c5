/*
 * Holds a backend reply as a message string and an untyped data payload, which callers must cast
 * themselves.
 */
package com.dradato.polydata.beans;

/**
 * Backend response: message and payload
 */
public class Response {

	protected String message;
	protected Object data;

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
