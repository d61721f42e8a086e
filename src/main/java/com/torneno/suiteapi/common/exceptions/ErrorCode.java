package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error codes reported by the platform's exceptions and actions. Each code's message is kept
 * under its name in the ErrorCode text bundle and is filled with the error code arguments.
 */
public enum ErrorCode {
  PERSISTED_ERROR,
  PERSISTED_NOT_FOUND,
  PERSISTED_ACCESS_FORBIDDEN,
  PERSISTED_NAME_NOT_UNIQUE,
  REPOSITORY_ERROR,
  DECISION_TABLE_OPERATOR_TYPE_MISMATCH,
  DECISION_TABLE_INVALID_CONDITION_DEFINITION,
  DECISION_TABLE_INVALID_RULE_INPUT,
  DECISION_TABLE_DUPLICATED_DECISION_TABLE_NAME,
  DECISION_TABLE_INVALID_DECISION_TABLE_NAME,
  DECISION_TABLE_INVALID_INPUT_NAME,
  DECISION_TABLE_DUPLICATED_INPUT_NAME,
  RDBMS_PRIMARY_DATA_SOURCE_NOT_CONFIGURED,
  QUERY_RULE_ACCESS_STORE_FAILED,
  QUERY_RULE_UUID_MAPPING_FAILED,
  QUERY_RULE_PARAM_TYPE_ERROR,
  QUERY_RULE_PARAM_NULL,
  QUERY_RULE_ARRAY_PARAM_ELEMENT_NULL,
  QUERY_RULE_PARAM_COUNT_ERROR,
  QUERY_RULE_ENTITY_PERMISSIONS,
  QUERY_RULE_ENTITY_LOOKUP_FAILED,
  PAGING_CONFIGURATION_START_INDEX_TOO_SMALL,
  QUERY_RULE_SORT_FIELD_INVALID,
  CONVERT_TO_SAIL_RULE_INSUFFICIENT_PRIVILEGES,
  CONVERT_TO_SAIL_RULE_INVALID_ID,
  CONVERT_TO_SAIL_RULE_INVALID_VERSION,
  CONVERT_TO_SAIL_RULE_INVALID_RULE_INPUT,
  CONVERT_TO_SAIL_RULE_INSUFFICIENT_GENERIC,
  VIEW_FOLDER_PROPS,
  VIEW_FOLDER_PROPS_INVALID_FOLDER,
  VIEW_FOLDER_PROPS_INSUFFICIENT_PRIVILEGES,
  VIEW_FOLDER_PROPS_UPDATE,
  VIEW_FOLDER_PROPS_UPDATE_PRIVILEGES;

  static final String BUNDLE = "text.java.com.torneno.suiteapi.common.exceptions.ErrorCode";

  /**
   * The code's message in the given locale, with the arguments filled in. A code missing from the
   * bundle gives its name followed by the arguments.
   */
  public String getMessage(Locale locale, Object... args) {
    Locale l = locale == null ? Locale.getDefault() : locale;
    Object[] a = args == null ? new Object[0] : args;
    try {
      String pattern = ResourceBundle.getBundle(BUNDLE, l).getString(name());
      return new MessageFormat(pattern, l).format(a).trim();
    } catch (MissingResourceException e) {
      return name() + Arrays.toString(a);
    }
  }
}
