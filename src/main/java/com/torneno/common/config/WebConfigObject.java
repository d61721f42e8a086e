package com.torneno.common.config;

import javax.servlet.ServletContext;

/**
 * A config object that publishes values to the web pages as servlet context attributes. The web
 * application's start hands the servlet context to all of them before any finish() runs.
 */
public abstract class WebConfigObject extends ConfigObject {

  private static volatile ServletContext servletContext;

  public static void setServletContext(ServletContext servletContext) {
    WebConfigObject.servletContext = servletContext;
  }

  /** Sets the servlet context attribute; a null value removes it. */
  protected void setAttribute(String name, Object value) {
    if (servletContext == null) {
      throw new IllegalStateException("No servlet context for " + getClass().getName());
    }
    servletContext.setAttribute(name, value);
  }
}
