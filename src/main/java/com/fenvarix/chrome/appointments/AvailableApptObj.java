package com.fenvarix.chrome.appointments;

/**
 * One last-minute appointment slot from LASTMIN_APPTS, kept as the strings the server sends:
 * its id, date ("MM/dd/yyyy"), time ("hh:mm AM"), service, provider and notes.
 */
public class AvailableApptObj {
	/**
	 * All six are strings. Date and Time are shown or sent exactly as received and never parsed
	 * here, so their formats rest on the server.
	 */
	String Appt_id;
	String Date;
	String Time;
	String Service;
	String With;
	String Notes;

	public String getAppt_id() {
		return Appt_id;
	}

	public void setAppt_id(String appt_id) {
		Appt_id = appt_id;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getService() {
		return Service;
	}

	public void setService(String service) {
		Service = service;
	}

	public String getWith() {
		return With;
	}

	public void setWith(String with) {
		With = with;
	}

	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}
}
