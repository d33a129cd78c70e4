/*
 * Runtime-visible type annotation with a string value defaulting to 0; StringRequestModel uses 1.
 */
package com.dorrarex.SDK;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SdkComponent {
    String value() default "0";
}
