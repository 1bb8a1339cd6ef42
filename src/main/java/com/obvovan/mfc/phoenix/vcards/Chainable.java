/*
 * Marker interface with no members; Vcard implements it and returns it from its contact-list
 * setters.
 */
package com.obvovan.mfc.phoenix.vcards;

public interface Chainable<T> {}
