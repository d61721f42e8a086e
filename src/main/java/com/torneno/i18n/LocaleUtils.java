package com.torneno.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * Finds the locale of the current user.
 */
public final class LocaleUtils {

  private LocaleUtils() {
  }

  /** The locale chosen in the session (Struts' key), else the request's, else the default. */
  public static Locale getCurrentLocale(HttpServletRequest request) {
    HttpSession session = request.getSession(false);
    if (session != null && session.getAttribute(Globals.LOCALE_KEY) instanceof Locale) {
      return (Locale) session.getAttribute(Globals.LOCALE_KEY);
    }
    Locale locale = request.getLocale();
    return locale != null ? locale : Locale.getDefault();
  }
}
