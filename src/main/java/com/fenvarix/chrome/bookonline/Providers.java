package com.fenvarix.chrome.bookonline;

/**
 * One provider from the "serviceproviders" response; BookOnline fills it and shows first and last
 * name in the provider spinner, and books with the employee id.
 */
public class Providers {
	/**
	 * The key keeps the spelling the response uses, and the getter and setter keep it too.
	 */
	String employee_iid;
	String firstname;
	String lastname;
	String url;
	public String getEmployee_iid() {
		return employee_iid;
	}
	public void setEmployee_iid(String employee_iid) {
		this.employee_iid = employee_iid;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	/**
	 * url is stored but has no getter.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
