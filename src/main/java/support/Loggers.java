package support;

/**
 * Hands out the shared logger of the Phoenix HTTP client.
 */
public final class Loggers {
    /**
     * One instance, made at class load and returned by every call.
     */
    private static final ErrorDialogTags LOGGER = new ErrorDialogTags();

    private Loggers() {
    }

    public static ErrorDialogTags getLogger() {
        return LOGGER;
    }
}
