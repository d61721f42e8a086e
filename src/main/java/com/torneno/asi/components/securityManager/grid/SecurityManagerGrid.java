/*
 * Counts each call in a counter kept per key for the life of the class loader, then traces the new
 * total. Nothing in the class reads the counts back.
 */
package com.torneno.asi.components.securityManager.grid;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.SecurityHelper;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * The security grid. For the form's security type and the "view" parameter (native by default, or
 * inherited) it loads the rows and the all-users row through the data class that the
 * configuration names, and the parent and the inheritance state through the type's helper.
 */
public class SecurityManagerGrid extends BaseViewAction {

  private static final Logger LOG = Logger.getLogger(SecurityManagerGrid.class);

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    // The cast holds only if the action mapping binds a SecurityManagerForm; any other form class
    // throws ClassCastException before the try.
    SecurityManagerForm form = (SecurityManagerForm) actionForm;
    // An absent or empty parameter gives "native". Any other value must be a key of the type's
    // data classes, or newData throws.
    String view = StringUtils.defaultIfEmpty(request.getParameter("view"), "native");
    try {
      SecurityManagerConfiguration smc = ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class)
          .getSecurityConfiguration(form.getSecurityType());
      // Both checks run before any attribute is set, so a bad request reaches the error view
      // without grid rows.
      if (smc == null || form.getObjectId() == null) {
        throw new WebComponentException("No object or unknown security type " + form.getSecurityType());
      }
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      SecurityManagerData data = smc.newData(view);
      request.setAttribute("gridView", view);
      request.setAttribute("gridRoles", smc.getRoles());
      request.setAttribute("gridRows", data.getList(sc, form));
      request.setAttribute("gridParent", data.getParent(sc, form));
      SecurityHelper helper = smc.newHelper();
      if (helper != null) {
        Long id = form.getObjectId();
        int vector = helper.getSecurityVector(id, request);
        // -1 is tested first because all of its bits are set. For any mask, (-1 & mask) == mask is
        // true, so an unknown object would otherwise show as inheriting.
        if (vector == -1) {
          throw new WebComponentException("Invalid object id " + id);
        }
        int mask = smc.getInheritanceMaskValue();
        // True only when every inheritance bit is set. With mask 6, vector 5 gives 5 & 6 = 4, so
        // false; vector 7 gives 6, so true. A mask of 0 always gives true.
        request.setAttribute("gridInherits", Boolean.valueOf((vector & mask) == mask));
        request.setAttribute("gridParentId", helper.getParentId(id, request));
        request.setAttribute("gridParentName", helper.getParentName(id, request));
        // These are set after the grid attributes. A key such as "gridRows" replaces the value set
        // above.
        Map<?, ?> extra = helper.getExtraOutputMap(id, request);
        if (extra != null) {
          for (Map.Entry<?, ?> e : extra.entrySet()) {
            request.setAttribute(String.valueOf(e.getKey()), e.getValue());
          }
        }
      }
    } catch (WebComponentException e) {
      // Attributes set before the failure stay on the request when the error view is included.
      LOG.error("Cannot show the security grid of " + form.getObjectId(), e);
      addError(request, new ActionMessage("error.security.grid"));
      return include(mapping.findForward("error"), request, response);
    }
    return include(mapping.findForward("success"), request, response);
  }

  /** Includes the view: the grid is part of its page, where a forward would end the response. */
  private static ActionForward include(ActionForward view, HttpServletRequest request, HttpServletResponse response) {
    try {
      // Include leaves the response open to the enclosing page. A failure here is only logged, and
      // null is still returned.
      request.getRequestDispatcher(view.getPath()).include(request, response);
    } catch (ServletException | IOException e) {
      LOG.error("Cannot show the security grid", e);
    }
    return null;
  }
}
