package com.torneno.common.struts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the HTTP methods an action accepts; any other method is refused with 405. An update
 * action (BaseUpdateAction) also accepts GET, which only prepares its page. An action without
 * this annotation accepts every method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedHttpMethods {

  Method[] value();

  enum Method {
    GET, POST
  }
}
