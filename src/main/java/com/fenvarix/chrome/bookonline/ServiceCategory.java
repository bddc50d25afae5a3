/*
 * Holds one service category. The category loader sets its id and class name, and the id is later
 * sent to fetch that category's services. The abbreviation field has accessors only.
 */
package com.fenvarix.chrome.bookonline;

public class ServiceCategory {
	private String categoryIid, categoryCclassname, categoryCabbreviation;

	public String getCategoryIid() {
		return categoryIid;
	}

	public void setCategoryIid(String categoryIid) {
		this.categoryIid = categoryIid;
	}

	public String getCategoryCclassname() {
		return categoryCclassname;
	}

	public void setCategoryCclassname(String categoryCclassname) {
		this.categoryCclassname = categoryCclassname;
	}

	public String getCategoryCabbreviation() {
		return categoryCabbreviation;
	}

	public void setCategoryCabbreviation(String categoryCabbreviation) {
		this.categoryCabbreviation = categoryCabbreviation;
	}

}
