/*
 * Callback with one method for a failure and one for a resulting Token.
 */
package com.fenvarix.chrome.stripe;

public abstract class TokenCallback {
    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token);
}
