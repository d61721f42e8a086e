package com.torneno.asi.components.common;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells the page decorator how to show the response of an action.
 */
public final class Decorators {

  /** Request attribute: the page area that reloads in the background after the action. */
  private static final String BACKGROUND_TARGET = "backgroundTarget";
  /** Request attribute: whether the response replaces the contents of the current page area. */
  private static final String REPLACE_CONTENTS = "replaceContents";

  private Decorators() {
  }

  public static void setBackgroundTarget(HttpServletRequest request, String target) {
    request.setAttribute(BACKGROUND_TARGET, target);
  }

  public static void setReplaceContents(HttpServletRequest request, boolean replace) {
    request.setAttribute(REPLACE_CONTENTS, Boolean.valueOf(replace));
  }
}
