package com.torneno.content.actions;

import com.torneno.content.forms.GenericContentForm;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Reads which content item a request is about. A value set as a request attribute by an earlier
 * action in the same request wins over the form, and the form over the request parameter.
 */
public final class ContentActionUtils {

  static final String NAV_SECTION = "navSection";

  private ContentActionUtils() {
  }

  /** The content id ("id"), or null. */
  public static Long getId(HttpServletRequest request, GenericContentForm form) {
    return getLong(request, "id", form == null ? null : form.getId());
  }

  /** The folder id ("parent"), or null. */
  public static Long getParent(HttpServletRequest request, GenericContentForm form) {
    return getLong(request, "parent", form == null ? null : form.getParent());
  }

  /** The version ("version"), or the current version when none is given. */
  public static Integer getVersion(HttpServletRequest request, GenericContentForm form) {
    Long version = getLong(request, "version", form == null || form.getVersion() == null ? null
        : Long.valueOf(form.getVersion().longValue()));
    return version == null ? ContentConstants.VERSION_CURRENT : Integer.valueOf(version.intValue());
  }

  /** The requested version of the content with the given id. */
  public static Content getContent(HttpServletRequest request, ContentService cs, Long id)
      throws InvalidContentException, InvalidVersionException, PrivilegeException {
    return cs.getVersion(id, getVersion(request, null));
  }

  /** The content and version that the form (or the request) names. */
  public static Content getContent(HttpServletRequest request, ContentService cs, GenericContentForm form)
      throws InvalidContentException, InvalidVersionException, PrivilegeException {
    return cs.getVersion(getId(request, form), getVersion(request, form));
  }

  /** Marks which navigation section the page belongs to, for the page layout. */
  public static void setNavSection(HttpServletRequest request, String section) {
    request.setAttribute(NAV_SECTION, section);
  }

  private static Long getLong(HttpServletRequest request, String name, Long formValue) {
    Object attribute = request.getAttribute(name);
    if (attribute instanceof Number) {
      return Long.valueOf(((Number) attribute).longValue());
    }
    if (attribute instanceof String && NumberUtils.isDigits((String) attribute)) {
      return Long.valueOf((String) attribute);
    }
    if (formValue != null) {
      return formValue;
    }
    String parameter = request.getParameter(name);
    return parameter != null && NumberUtils.isDigits(parameter.trim()) ? Long.valueOf(parameter.trim()) : null;
  }
}
