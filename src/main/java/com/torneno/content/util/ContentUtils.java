package com.torneno.content.util;

/**
 * Checks on content names.
 */
public final class ContentUtils {
  private ContentUtils() {
  }

  /**
   * A name is valid when it is not blank and holds neither the path separator '/' (paths join
   * names with it) nor a control character.
   */
  public static boolean isContentNameValid(String name) {
    if (name == null || name.trim().length() == 0) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '/' || Character.isISOControl(c)) {
        return false;
      }
    }
    return true;
  }
}
