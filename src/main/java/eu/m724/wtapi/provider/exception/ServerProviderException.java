package eu.m724.wtapi.provider.exception;

/**
 * A ProviderException subtype that callers can tell apart from authorization and quota failures.
 */
public class ServerProviderException extends ProviderException {
    private static final long serialVersionUID = 4461164912391786673L;

    public ServerProviderException(String message) {
        super(message);
    }
}
