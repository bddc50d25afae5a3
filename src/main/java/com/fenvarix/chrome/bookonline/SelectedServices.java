package com.fenvarix.chrome.bookonline;

/**
 * One service the user has added in BookOnline, with the employee chosen for it (id "0" and the
 * name "Any employee" when no specific one was picked). BookConfirm joins the ids with commas.
 */
public class SelectedServices {
	String serviceName;
	/**
	 * Ids stay strings, and BookConfirm joins them with commas. An id that contains a comma would
	 * read as two.
	 */
	String serviceId;
	String employeeId;
	String employeeName;
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
}
