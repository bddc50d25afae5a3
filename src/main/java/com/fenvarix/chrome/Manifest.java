/*
 * Exposes the app's push-message permission name as a string constant for use in code.
 */
package com.fenvarix.chrome;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.fenvarix.chrome.permission.C2D_MESSAGE";
    }

}
