package support;

/**
 * Logger held by the Phoenix HTTP client; it has no members, since nothing logs through it.
 */
public final class ErrorDialogTags {
}
