package com.torneno.common.struts;

import com.torneno.i18n.LocaleUtils;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Base of the platform's Struts actions: checks the request method against
 * {@link SupportedHttpMethods}, then runs {@link #main}. Errors and messages added here are saved
 * on the request under the Struts keys, so the view shows them.
 */
public abstract class BaseViewAction extends Action {

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    if (!isMethodSupported(request)) {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return null;
    }
    return run(mapping, form, request, response);
  }

  /** Runs the action once the method is accepted: {@link #main} here. */
  ActionForward run(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    return main(mapping, form, request, response);
  }

  public abstract ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);

  /** Whether the request's method is one that {@link SupportedHttpMethods} lists, if present. */
  boolean isMethodSupported(HttpServletRequest request) {
    SupportedHttpMethods supported = getClass().getAnnotation(SupportedHttpMethods.class);
    if (supported == null) {
      return true;
    }
    for (SupportedHttpMethods.Method m : supported.value()) {
      if (m.name().equalsIgnoreCase(request.getMethod())) {
        return true;
      }
    }
    return false;
  }

  /** Adds a global error. */
  protected void addError(HttpServletRequest request, ActionMessage error) {
    addError(request, ActionMessages.GLOBAL_MESSAGE, error);
  }

  /** Adds an error on the given form property. */
  protected void addError(HttpServletRequest request, String property, ActionMessage error) {
    ActionMessages errors = new ActionMessages();
    errors.add(property, error);
    addErrors(request, errors);
  }

  /** Adds a global error with the plain message of the error code. */
  protected void addError(HttpServletRequest request, ErrorCode errorCode) {
    addError(request, errorCode, new Object[0]);
  }

  /** Adds a global error with the plain message of the error code, filled with the arguments. */
  protected void addError(HttpServletRequest request, ErrorCode errorCode, Object[] args) {
    String text = errorCode.getMessage(LocaleUtils.getCurrentLocale(request), args);
    addError(request, new ActionMessage(text, false));
  }

  /** Adds a global message. */
  protected void addMessage(HttpServletRequest request, ActionMessage message) {
    ActionMessages messages = new ActionMessages();
    messages.add(ActionMessages.GLOBAL_MESSAGE, message);
    addMessages(request, messages);
  }
}
