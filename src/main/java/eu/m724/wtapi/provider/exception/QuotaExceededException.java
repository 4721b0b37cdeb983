package eu.m724.wtapi.provider.exception;

/**
 * A provider failure carrying a retry wait in milliseconds, which getRetryIn returns as given.
 */
public class QuotaExceededException extends ProviderException {
    private static final long serialVersionUID = 7550042052176034614L;

    private int retryMs;

    public QuotaExceededException(String message, int retryMs) {
        super(message);
        this.retryMs = retryMs;
    }

    public int getRetryIn() {
        return this.retryMs;
    }
}
