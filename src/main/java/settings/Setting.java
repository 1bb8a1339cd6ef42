package settings;

/**
 * A value that a connector descriptor holds under one of its keys.
 */
public interface Setting {
}
