/*
 * Carries the fields of a new-user request: login, password, email and captcha text. Each field is
 * a plain mutable string with a getter and a setter and no checks.
 */
package com.dradato.polydata.beans;

/**
 * New user request body
 */
public class RegisterRequest {

	protected String login;
	protected String pass;
	protected String email;
	protected String captcha;

	public String getLogin() {
		return login;
	}

	public String getPass() {
		return pass;
	}

	public String getEmail() {
		return email;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
