/*
 * Checks rule and function names, and typed values entered as text. A name is valid when it is
 * non-empty, not all digits and free of special characters, and the special set depends on whether
 * the expanded charset is in use. Function-name lookups ignore case. validateTypeValue splits a
 * delimited string and tries to convert each piece to the Java class behind the given type.
 */
package com.torneno.rules.util;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.process.common.util.MiscUtils;
import com.torneno.process.expression.ExpressionFunctionsConfig;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.process.TypedVariable;
import com.google.common.base.Strings;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class RuleValidation {
  /**
   * Matches a name of one or more characters from the allowed class; the && intersection removes
   * brackets, braces, operators, comma, semicolon, colon and space from that class.
   */
  private final static Pattern NAME_PATTERN = Pattern.compile("^[0-9A-Za-z_\\u00a1-\\uFFFD\\u10000-FFFFFF&&[^\\(\\)\\[\\]\\{\\}#~+-\\.\\*\\/^%&<=>,; :]]+$");
  private final static Pattern NUMBERS = Pattern.compile("^\\d+$");
  /**
   * Matches any string with at least one ASCII punctuation or whitespace character anywhere in it.
   */
  private final static Pattern ANY_SPECIAL_CHAR = Pattern.compile(".*[!\"#$%&'()*+,-./\\\\:;<=>?@\\[\\]\\^`{\\|}~\t\n\\x0B\f\r ]+.*");

  public static boolean isExistingFunctionName(List<String> existingNames_, String name_) {
    for (Iterator<String> iter = existingNames_.iterator(); iter.hasNext();) {
      String functionName = iter.next();
      // The comparison ignores case, so Sum matches an existing sum; a null name never matches.
      if (functionName.equalsIgnoreCase(name_)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isExistingFunctionName(String name_) {
    ExpressionFunctionsConfig efc = ConfigObjectRepository.getConfigObject(ExpressionFunctionsConfig.class);
    List<String> existingNames = efc.getFunctionNames();
    return isExistingFunctionName(existingNames, name_);
  }

  /**
   * Should only be used if the expanded charset is not enabled.
   */
  public static boolean isValidName(String ruleName_) {
    // For example, my_rule passes, 123 fails as digits only, and a-b fails on the hyphen.
    return !Strings.isNullOrEmpty(ruleName_) && !hasOnlyNumbers(ruleName_) && !hasSpecialChars(ruleName_);
  }

  /**
   * isValidName(name)
   * @param name_ string to test
   * @param useExpandedCharset_ If true, will validate against special chars
   * @return true if name does validate
   */
  public static boolean isValidName(String name_, boolean useExpandedCharset_) {
    if (useExpandedCharset_) {
      return isValidNameExpandedCharset(name_);
    }

    return isValidName(name_);
  }

  /**
   * hasSpecialChars(name)
   * @param name_ string to test
   * @param useExpandedCharset_ If true, will validate against special chars
   * @return true if name does not validate
   */
  public static boolean hasSpecialChars(String name_, boolean useExpandedCharset_){
    if (useExpandedCharset_) {
      return hasSpecialCharsExpandedCharset(name_);
    }
    
    return hasSpecialChars(name_);
  }

  /**
   * Should only be used if the expanded charset is not enabled.
   */
  public static boolean hasSpecialChars(String ruleName_) {
    // The pattern needs at least one character, so an empty name counts as having special
    // characters.
    return !NAME_PATTERN.matcher(ruleName_).matches();
  }

  public static boolean hasOnlyNumbers(String ruleName_) {
    return NUMBERS.matcher(ruleName_).matches();
  }

  private static boolean hasSpecialCharsExpandedCharset(String name_) {
    return ANY_SPECIAL_CHAR.matcher(name_).matches();
  }

  private static boolean isValidNameExpandedCharset(String name_) {
    return !Strings.isNullOrEmpty(name_) && !hasOnlyNumbers(name_) && !hasSpecialCharsExpandedCharset(name_);
  }

  public static boolean validateTypeValue(Long type_, Integer multiple_, String value_, ServiceContext sc_, String regExpDelim_) {
    try {
      // A multiple_ of 1 asks for the array class; a null multiple_ throws when unboxed and is
      // caught below as false.
      Class clazz = TypedVariable.getUnderlyingClass(type_, multiple_ == 1);

      Object value;
      // regExpDelim_ is a regular expression; with delimiter ; the value 1;2;x for a number type
      // fails on x.
      String[] vals = value_.split(regExpDelim_);
      for (int i = 0; i < vals.length; i++) {
        value = null;

        if ((clazz == Long.class) || (clazz == Long[].class)) {
          value = new Long(vals[i]);
        }
        else if ((clazz == Double.class) || (clazz == Double[].class)) {
          value = new Double(vals[i]);
        }
        else if ((clazz == String.class) || (clazz == String[].class)) {
          value = vals[i];
        }
        else if ((Date.class == clazz) || (Date[].class == clazz)) {
          value = MiscUtils.getDateSafe(vals[i], null, sc_);
        }
        else if ((Time.class == clazz) || (Time[].class == clazz)) {
          value = MiscUtils.getTimeSafe(vals[i], null, sc_);
        }
        else if ((Timestamp.class == clazz) || (Timestamp[].class == clazz)) {
          value = MiscUtils.getDateTimeSafe(vals[i], null, sc_);
        }
        else if ((clazz == LocalObject.class) || (clazz == LocalObject[].class)) {
          value = vals[i];
        }

        // A class that none of the branches handles, or a conversion that yields null, rejects the
        // whole value at the first such piece.
        if (value == null) {
          return false;
        }
      }
    } catch (Exception e) {
      // Parse failures, such as new Long on x, and any other exception also give false.
      return false;
    }

    return true;
  }
}
