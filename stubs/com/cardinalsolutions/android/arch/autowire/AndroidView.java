// Stand-in for the AndroidAutowire view-injection library's @AndroidView
// (com.cardinalsolutions.android.arch.autowire), which no registry serves: a field that gets a view.
package com.cardinalsolutions.android.arch.autowire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AndroidView {
    /** The view id; 0 means the id named like the field in the app's R.id. */
    int value() default 0;
}
