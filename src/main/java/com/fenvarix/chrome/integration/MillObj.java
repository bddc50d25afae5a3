package com.fenvarix.chrome.integration;

import java.io.Serializable;
import java.util.Date;

/**
 * One integration record: an appointment of MillList (passed to BookConfirm as the "millObj"
 * extra), a row of LastReceiptDB (balances and receipt totals), or a service line of the last
 * receipt (LastReceipt.services).
 */
public class MillObj implements Serializable {

	/**
	 * Fixed, so a serialized object stays readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	// appointment
	int apptId;
	/**
	 * One class serves three kinds of record; fields of the other kinds keep their defaults, 0 for
	 * apptId and null otherwise.
	 */
	String apptService, empName, apptDate, location;
	/**
	 * Date is Serializable, so the whole object can travel as an intent extra.
	 */
	Date date;
	String ap_id, apd_id, staff_id, service_id;

	// receipt row of LastReceiptDB
	String id, gcbal, loyaltyPts, subTotal, total, tax, tender;

	// service line of the last receipt
	String services, servicePrice;

	public void setLocation(String location) {
		this.location = location;
	}

	public String getApptService() {
		return apptService;
	}

	public String getAp_id() {
		return ap_id;
	}

	public String getApd_id() {
		return apd_id;
	}

	public String getStaff_id() {
		return staff_id;
	}

	public String getService_id() {
		return service_id;
	}

	public String getGcbal() {
		return gcbal;
	}

	public String getLoyaltyPts() {
		return loyaltyPts;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public String getTotal() {
		return total;
	}

	public String getTax() {
		return tax;
	}

	public String getTender() {
		return tender;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}
}
