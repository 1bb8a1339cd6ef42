/*
 * A Response subtype that declares no fields or methods of its own.
 */
package com.obvovan.sdk.evlatra.response;

public class DelectJobResponse extends Response {
}
