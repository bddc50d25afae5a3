/*
 * Holds one appointment's fields as plain strings plus an int status code, with getters and
 * setters and no checks. ApptInfo reads it through its static apptObj field: apptDate must parse
 * as "MM/dd/yyyy hh:mm a", recommendations and response are ";"-separated lists that ApptInfo
 * splits into rows, and statusInt selects which screen layout and actions ApptInfo offers. The
 * empty constructor leaves every field null, and ApptInfo calls length() on addlInfo and, for
 * status 5, on recommendationNotes.
 */
package com.fenvarix.chrome.appointments;

public class ApptObj {
	String apptId;
	String name;
	String phone;
	String email;
	String service;
	String apptDate;
	String apptText;
	String addlInfo;
	String deviceId;
	String status;
	String serviceProviders;
	String recommendations, recommendationNotes, response;
	int statusInt;

	public ApptObj() {

	}

	/**
	 * Sets every string field in one call; statusInt is not a parameter, so it stays 0 until
	 * setStatusInt is called.
	 */
	public ApptObj(String apptId, String name, String phone, String email,
			String service, String apptDate, String apptText, String addlInfo,
			String deviceId, String status, String serviceProviders,
			String recommendations, String recommendationNotes, String response) {
		super();
		this.apptId = apptId;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.service = service;
		this.apptDate = apptDate;
		this.apptText = apptText;
		this.addlInfo = addlInfo;
		this.deviceId = deviceId;
		this.status = status;
		this.serviceProviders = serviceProviders;
		this.recommendations = recommendations;
		this.recommendationNotes = recommendationNotes;
		this.response = response;
	}

	/**
	 * ApptInfo handles codes 3, 4, 5 and 6; any other value shows the editable form with no
	 * status-specific changes.
	 */
	public int getStatusInt() {
		return statusInt;
	}

	public void setStatusInt(int statusInt) {
		this.statusInt = statusInt;
	}

	public String getApptId() {
		return apptId;
	}

	public void setApptId(String apptId) {
		this.apptId = apptId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getApptDate() {
		return apptDate;
	}

	public void setApptDate(String apptDate) {
		this.apptDate = apptDate;
	}

	public String getApptText() {
		return apptText;
	}

	public void setApptText(String apptText) {
		this.apptText = apptText;
	}

	public String getAddlInfo() {
		return addlInfo;
	}

	public void setAddlInfo(String addlInfo) {
		this.addlInfo = addlInfo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getServiceProviders() {
		return serviceProviders;
	}

	public void setServiceProviders(String serviceProviders) {
		this.serviceProviders = serviceProviders;
	}

	public String getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(String recommendations) {
		this.recommendations = recommendations;
	}

	public String getRecommendationNotes() {
		return recommendationNotes;
	}

	public void setRecommendationNotes(String recommendationNotes) {
		this.recommendationNotes = recommendationNotes;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return "ApptObj [statusInt=" + statusInt + ", apptId=" + apptId
				+ ", name=" + name + ", phone=" + phone + ", email=" + email
				+ ", service=" + service + ", apptDate=" + apptDate
				+ ", apptText=" + apptText + ", addlInfo=" + addlInfo
				+ ", deviceId=" + deviceId + ", status=" + status
				+ ", serviceProviders=" + serviceProviders
				+ ", recommendations=" + recommendations + ", response="
				+ response + "]";
	}

}
