/*
 * Declares an activity with no members, so it adds no behaviour beyond Activity's.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;

public class MyStylists extends Activity{
	
}
