// Stand-in for the platform framework's Entity annotation: the table that a BaseEntity maps to.
package com.quaralia.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity
{
    String table();

    String id();

    /**
     * Keys that are not columns; insert and update leave them out.
     */
    String[] ignore_field() default {};

    String[] basic_field() default {};
}
