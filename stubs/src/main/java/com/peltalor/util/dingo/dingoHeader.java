/* Stand-in for the maker's com.peltalor.util library (absent from this source): names the log a class of log items belongs to. */
package com.peltalor.util.dingo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface dingoHeader {

    /** The name of the log (and of its MessageLogger), e.g. "promark". */
    String logName();
}
