/*
 * Carries the login name and the password of a login request as two plain mutable fields.
 */
package com.dradato.polydata.beans;

/**
 * Login request body
 */
public class LoginRequest {

	protected String login;
	protected String pass;

	public String getLogin() {
		return login;
	}

	public String getPass() {
		return pass;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
