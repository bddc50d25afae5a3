/*
 * Carries either a prescription or one prescribed product in a single class, with one group of
 * string fields for each role. Values arrive only through setters and are read back through
 * getters, and each value stays the text it was set with.
 */
package com.fenvarix.chrome.integration;

/**
 * A prescription of the client (Prescriptions, Products.obj) or one of its recommended products
 * (Products.product_list, ProdPickup.prod_obj).
 */
public class PrescObj {

	// prescription
	String id, staff_id, guest, stylist, note, status, read, slc_id, created;

	// prescribed product
	String presc_product_id, staff_product_id, prescription_id, created_on, product_name,
			product_description, is_ordered, is_delivered;

	/**
	 * id belongs to the prescription field group, while a product entry has its own
	 * presc_product_id and prescription_id, each with separate setters.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStaff_id(String staff_id) {
		this.staff_id = staff_id;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getStylist() {
		return stylist;
	}

	public void setStylist(String stylist) {
		this.stylist = stylist;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getSlc_id() {
		return slc_id;
	}

	public void setSlc_id(String slc_id) {
		this.slc_id = slc_id;
	}

	/**
	 * created holds the prescription's date as the text that was set, not as a parsed Date.
	 */
	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getPresc_product_id() {
		return presc_product_id;
	}

	public void setPresc_product_id(String presc_product_id) {
		this.presc_product_id = presc_product_id;
	}

	public void setStaff_product_id(String staff_product_id) {
		this.staff_product_id = staff_product_id;
	}

	public String getPrescription_id() {
		return prescription_id;
	}

	public void setPrescription_id(String prescription_id) {
		this.prescription_id = prescription_id;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setProduct_description(String product_description) {
		this.product_description = product_description;
	}

	/**
	 * Order state is kept as the text given to setIs_ordered, not as a boolean, so a check on it
	 * has to compare strings.
	 */
	public String getIs_ordered() {
		return is_ordered;
	}

	public void setIs_ordered(String is_ordered) {
		this.is_ordered = is_ordered;
	}

	public void setIs_delivered(String is_delivered) {
		this.is_delivered = is_delivered;
	}
}
