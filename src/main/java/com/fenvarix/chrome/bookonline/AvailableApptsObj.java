/*
 * A mutable holder of sixteen package-private String fields, each with a plain getter and setter,
 * so the same package can read them directly or through accessors. Setters store whatever they are
 * given, null included, with no parsing or format checks.
 */
package com.fenvarix.chrome.bookonline;

public class AvailableApptsObj {
	/**
	 * Every value is a String, including ones a caller may treat as times, amounts, lengths, ids
	 * or dates, so any conversion or validation is up to the caller.
	 */
	String cmstarttime;
	String cmfinishtime;
	String nprice;
	String nfinishlen;
	String nchoiceno;
	String nstartlen;
	String ngaplen;
	String iservid; 
	String iempid; 
	String iappttype; 
	String iresourceid; 
	String igenderid; 
	String ddate;
	String cday; 
	String service;
	String employee;
	public String getNchoiceno() {
		return nchoiceno;
	}
	public void setNchoiceno(String nchoiceno) {
		this.nchoiceno = nchoiceno;
	}
	public String getIservid() {
		return iservid;
	}
	public void setIservid(String iservid) {
		this.iservid = iservid;
	}
	public String getIempid() {
		return iempid;
	}
	public void setIempid(String iempid) {
		this.iempid = iempid;
	}
	public String getIappttype() {
		return iappttype;
	}
	public void setIappttype(String iappttype) {
		this.iappttype = iappttype;
	}
	public String getIresourceid() {
		return iresourceid;
	}
	public void setIresourceid(String iresourceid) {
		this.iresourceid = iresourceid;
	}
	public String getIgenderid() {
		return igenderid;
	}
	public void setIgenderid(String igenderid) {
		this.igenderid = igenderid;
	}
	public String getDdate() {
		return ddate;
	}
	public void setDdate(String ddate) {
		this.ddate = ddate;
	}
	public String getCday() {
		return cday;
	}
	public void setCday(String cday) {
		this.cday = cday;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getEmployee() {
		return employee;
	}
	public void setEmployee(String employee) {
		this.employee = employee;
	}
	public String getNprice() {
		return nprice;
	}
	public void setNprice(String nprice) {
		this.nprice = nprice;
	}
	public String getNstartlen() {
		return nstartlen;
	}
	public void setNstartlen(String nstartlen) {
		this.nstartlen = nstartlen;
	}
	public String getNgaplen() {
		return ngaplen;
	}
	public void setNgaplen(String ngaplen) {
		this.ngaplen = ngaplen;
	}
	public String getNfinishlen() {
		return nfinishlen;
	}
	public void setNfinishlen(String nfinishlen) {
		this.nfinishlen = nfinishlen;
	}
	public String getCmstarttime() {
		return cmstarttime;
	}
	public void setCmstarttime(String cmstarttime) {
		this.cmstarttime = cmstarttime;
	}
	public String getCmfinishtime() {
		return cmfinishtime;
	}
	public void setCmfinishtime(String cmfinishtime) {
		this.cmfinishtime = cmfinishtime;
	}
	
	

}
