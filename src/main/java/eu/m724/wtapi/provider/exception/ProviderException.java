package eu.m724.wtapi.provider.exception;

import java.util.concurrent.CompletionException;

/**
 * Extends the unchecked CompletionException, so join rethrows a future failed with it unchanged,
 * and init can declare it without forcing a catch.
 */
public class ProviderException extends CompletionException {
    private static final long serialVersionUID = -841882181122537157L;

    public ProviderException(String message) {
        super(message);
    }
}
