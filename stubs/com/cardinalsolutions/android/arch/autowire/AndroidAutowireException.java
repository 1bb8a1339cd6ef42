// Stand-in for the AndroidAutowire view-injection library's AndroidAutowireException
// (com.cardinalsolutions.android.arch.autowire), which no registry serves: a view or field that can't be wired.
package com.cardinalsolutions.android.arch.autowire;

public class AndroidAutowireException extends RuntimeException {
    public AndroidAutowireException(String message) {
        super(message);
    }

    public AndroidAutowireException(String message, Throwable cause) {
        super(message, cause);
    }
}
