/*
 * Runtime-visible annotation for types that carries a serialize flag, true by default.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializeOption {
	boolean serialize() default true;
}
