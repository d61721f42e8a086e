/*
 * Carries a caller's name, locale and time zone, fixed at construction, and can be serialized
 * along with the context.
 */
package com.torneno.services;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Who calls a service: the user's name, locale and time zone.
 */
public class ServiceContext implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  private final Locale locale;
  private final TimeZone timeZone;

  public ServiceContext(String name, Locale locale, TimeZone timeZone) {
    this.name = name;
    // A null locale or time zone becomes the JVM default here, so getLocale and getTimeZone never
    // return null, while the name may stay null.
    this.locale = locale == null ? Locale.getDefault() : locale;
    this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
  }

  public String getName() {
    return name;
  }

  public Locale getLocale() {
    return locale;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  @Override
  public String toString() {
    // The time zone is left out of this text.
    return "ServiceContext[" + name + ", " + locale + "]";
  }
}
