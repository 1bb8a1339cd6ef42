package com.obvovan.sdk.lmprinter;

/**
 * Printer driver generator
 * プリンタードライバジェネレーター
 */
public class PrinterDriverGenerator {
}
