package session;

/**
 * What the print holders (TransportWrapper, SettingsHolder, PrintableSourceHolder) keep for the
 * length of one print; they ask nothing of it.
 */
public interface PrintSession {
}
