/*
 * Marks a method, readable through reflection at runtime, with the sentence string that triggers
 * its action.
 */
package it.jellyfish.jarvis.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMessage {
    /**
     * sentence registerred for that action
     * @return sentence
     */
    String action();
}
