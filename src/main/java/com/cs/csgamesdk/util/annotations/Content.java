/*
 * Runtime-retained class marker. DialogKnife looks it up only on the dialog's own class, because
 * the annotation is not marked as inherited.
 */
package com.cs.csgamesdk.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A dialog's layout, by resource name; DialogKnife sets it as the content view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Content {
    String value();
}
