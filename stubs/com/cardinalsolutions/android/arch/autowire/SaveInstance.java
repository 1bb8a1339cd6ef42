// Stand-in for the AndroidAutowire view-injection library's @SaveInstance
// (com.cardinalsolutions.android.arch.autowire), which no registry serves: a field kept in the saved state.
package com.cardinalsolutions.android.arch.autowire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SaveInstance {
}
