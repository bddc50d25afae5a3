package com.fenvarix.chrome.stripe;

/**
 * A one-time card token handed to a TokenCallback; the app sends its id ("tok_...") to the
 * server, which charges it.
 */
public class Token {
    /**
     * Set once at construction and never changed.
     */
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
