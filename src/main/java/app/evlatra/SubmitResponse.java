package app.evlatra;

/**
 * The outcome of a printer or fax adapter's submit: a ResponseFeed (errorCode 0 on success, 1 on
 * failure, message naming the print state).
 */
public class SubmitResponse extends ResponseFeed {
}
