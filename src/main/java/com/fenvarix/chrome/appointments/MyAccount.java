/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvarix.chrome.appointments;

public class MyAccount{
}
