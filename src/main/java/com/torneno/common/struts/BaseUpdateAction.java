package com.torneno.common.struts;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base of the actions that change state. A GET runs {@link #prepare}. A POST runs
 * {@link #validate} for the step named by the "currentStep" parameter, then {@link #main}; when
 * validation returns errors they are saved and {@link #prepare} runs instead of main.
 * {@link SupportedHttpMethods} names the methods that may run the update; a GET, which only
 * prepares the page, is always accepted.
 */
public abstract class BaseUpdateAction extends BaseViewAction {

  @Override
  boolean isMethodSupported(HttpServletRequest request) {
    return "GET".equalsIgnoreCase(request.getMethod()) || super.isMethodSupported(request);
  }

  @Override
  ActionForward run(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    if (!"POST".equalsIgnoreCase(request.getMethod())) {
      return prepare(mapping, form, request, response);
    }
    ActionErrors errors = validate(mapping, form, request, request.getParameter("currentStep"));
    if (errors != null && !errors.isEmpty()) {
      addErrors(request, errors);
      return prepare(mapping, form, request, response);
    }
    return main(mapping, form, request, response);
  }

  /** Validates the posted form. No errors by default. */
  protected ActionErrors validate(ActionMapping mapping, ActionForm form, HttpServletRequest request, String currentStep) {
    return new ActionErrors();
  }

  /** Prepares the input page: by default the mapping's input. */
  protected ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    return mapping.getInputForward();
  }

  /** The request parameters, each name mapped to all of its decoded values. */
  protected Map<String, String[]> decodeParameters(HttpServletRequest request) {
    return new HashMap<String, String[]>(request.getParameterMap());
  }
}
