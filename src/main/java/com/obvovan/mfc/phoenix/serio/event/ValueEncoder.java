/*
 * Declares a class in the event package that has no members.
 */
package com.obvovan.mfc.phoenix.serio.event;

public class ValueEncoder {
}
