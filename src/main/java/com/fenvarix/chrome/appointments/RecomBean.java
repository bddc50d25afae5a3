/*
 * Holds one recommended item's text and its checked state as a string flag.
 */
package com.fenvarix.chrome.appointments;

public class RecomBean {

	public String item;
	
	//lstatus=0------UnCheck
	//lstatus=1------Check
	public String lstatus;
}
