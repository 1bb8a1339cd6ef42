// Stand-in for the AndroidAutowire view-injection library's @AndroidLayout
// (com.cardinalsolutions.android.arch.autowire), which no registry serves: the layout of a screen.
package com.cardinalsolutions.android.arch.autowire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AndroidLayout {
    /** The layout resource id. */
    int value();
}
