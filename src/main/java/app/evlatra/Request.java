/*
 * Empty type; Printers declares a field of this type.
 */
package app.evlatra;

public class Request {
}
