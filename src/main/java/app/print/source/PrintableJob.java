/*
 * Joins page supply and bitmap callbacks into the one object PageRenderer.print drives.
 */
package app.print.source;

public interface PrintableJob
        extends PrintableSource, PrintableBitmapCallback {
}
