/* Stand-in for the maker's com.peltalor.util library (absent from this source): marks how the dingo player shows a property of a log item (hidden, or with its own editor component). */
package com.peltalor.util.dingo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface dingo {

    /** The property is not shown. */
    boolean suppress() default false;

    /** The component that shows and edits the property; Object.class for the plain text field. */
    Class<?> displayClass() default Object.class;
}
