/*
 * A serializable holder for one staff member's details, all kept as strings. A parser fills it
 * through the setters, and a detail screen reads it back through the getters. staff_id,
 * staff_order, email, password, phone and status have setters but no getters here, so they can be
 * read only through package access to the fields.
 */
package com.fenvarix.chrome;

import java.io.Serializable;

/**
 * One staff member as the staff list sends it; passed to Staff2 as the "staff2Obj" extra.
 */
public class Staff2Obj implements Serializable {

	/**
	 * Java serialization compares this value when reading an instance back. It stays 1 however the
	 * fields change, so streams written before a field change still read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null, so the getter for any field that was never set returns null.
	 */
	String staff_id, name, designation, image, description;
	/**
	 * Four fixed product slots: productN pairs with productN_name by its number. A staff member
	 * with more than four products has no place for the extra ones.
	 */
	String product1, product2, product3, product4;
	String product1_name, product2_name, product3_name, product4_name;
	/**
	 * hours and staff_services are single strings; any structure inside them is left to whoever
	 * reads them.
	 */
	String staff_order, email, password, phone, status, gallery_url, url, hours, staff_services;

	/**
	 * The id is only written here; there is no getter for it.
	 */
	public void setStaff_id(String staff_id) {
		this.staff_id = staff_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProduct1() {
		return product1;
	}

	public void setProduct1(String product1) {
		this.product1 = product1;
	}

	public String getProduct2() {
		return product2;
	}

	public void setProduct2(String product2) {
		this.product2 = product2;
	}

	public String getProduct3() {
		return product3;
	}

	public void setProduct3(String product3) {
		this.product3 = product3;
	}

	public String getProduct4() {
		return product4;
	}

	public void setProduct4(String product4) {
		this.product4 = product4;
	}

	public String getProduct1_name() {
		return product1_name;
	}

	public void setProduct1_name(String product1_name) {
		this.product1_name = product1_name;
	}

	public String getProduct2_name() {
		return product2_name;
	}

	public void setProduct2_name(String product2_name) {
		this.product2_name = product2_name;
	}

	public String getProduct3_name() {
		return product3_name;
	}

	public void setProduct3_name(String product3_name) {
		this.product3_name = product3_name;
	}

	public String getProduct4_name() {
		return product4_name;
	}

	public void setProduct4_name(String product4_name) {
		this.product4_name = product4_name;
	}

	public void setStaff_order(String staff_order) {
		this.staff_order = staff_order;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGallery_url() {
		return gallery_url;
	}

	public void setGallery_url(String gallery_url) {
		this.gallery_url = gallery_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getStaff_services() {
		return staff_services;
	}

	public void setStaff_services(String staff_services) {
		this.staff_services = staff_services;
	}
}
