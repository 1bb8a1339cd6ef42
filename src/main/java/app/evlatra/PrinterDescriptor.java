package app.evlatra;

/**
 * The printer description that the live and demo printer adapters build (see
 * GcpDescHelper.createPrinters): a Printers record whose capabilities hold the device's CDD.
 */
public class PrinterDescriptor extends Printers {
}
