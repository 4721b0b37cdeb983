package eu.m724.wtapi.provider.exception;

/**
 * A ProviderException subtype that callers can catch apart from other provider failures.
 */
public class AuthorizationException extends ProviderException {
    private static final long serialVersionUID = -2258293509429607176L;

    public AuthorizationException(String message) {
        super(message);
    }
}
