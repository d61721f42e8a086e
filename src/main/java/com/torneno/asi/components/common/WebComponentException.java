package com.torneno.asi.components.common;

/**
 * A web component could not get the data it shows.
 */
public class WebComponentException extends Exception {

  public WebComponentException(String message) {
    super(message);
  }
}
