package com.ralnoro.codepolicy;

/**
 * Stand-in for the hosting platform's code policy annotation: it only marks the scope of an API.
 */
public @interface SASScope {
    String value() default "ALL";
}
