/*
 * Carries one login result as plain strings: an error text, the account's identifiers and names,
 * contact, status and registration values. The fields are package-private and null until set.
 * register_date has a setter but no getter, so outside this package it can be written but never
 * read back.
 */
package com.ixletro.setget;

public class LoginSetGet {
	String error_message;
	String login_id;
	String login_name;
	String screen_name;
	String email;
	String status;
	String register_date;

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRegister_date(String register_date) {
		this.register_date = register_date;
	}
}
