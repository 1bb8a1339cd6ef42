package com.obvovan.ptouch.sdk;

/**
 * One template stored in a printer, as the native code reports it.
 */
public class TemplateInfo {
}
