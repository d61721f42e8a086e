package com.torneno.common.xml;

/**
 * A value could not be converted to or from its JAXB bean.
 */
public class JaxbConversionException extends Exception {

  private static final long serialVersionUID = 1L;

  public JaxbConversionException(String message, Throwable cause) {
    super(message, cause);
  }
}
