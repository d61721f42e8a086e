package com.torneno.common;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Locale-dependent text conventions of the user interface.
 */
public final class I18nUtils {

  private I18nUtils() {
  }

  /**
   * The character that separates the values of a list typed in the UI: ';' where the locale writes
   * decimals with a comma (so "1,5;2" is two numbers), ',' elsewhere.
   */
  public static char getUiMultipleValuesDelimiter(Locale locale) {
    Locale l = locale == null ? Locale.getDefault() : locale;
    return DecimalFormatSymbols.getInstance(l).getDecimalSeparator() == ',' ? ';' : ',';
  }
}
