package com.torneno.ix.refs;

import com.torneno.ix.binding.BreadcrumbText;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter that returns the local id of another object, of the given type, whose uuid is
 * kept in the field named by uuidField.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ForeignKey {
  String type();

  String uuidField();

  boolean nullable() default false;

  BreadcrumbText breadcrumb();
}
