package com.obvovan.mfc.brprint.v2.saveload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the annotation can be read by reflection on a type.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExposeClass {
    /**
     * if true, serialize $CLASSNAME_TAG_KEY as Class NAME String. (Only add deserialize if false)
     * it disabled auto detect mechanism
     */
    public boolean serialize() default true;
}
