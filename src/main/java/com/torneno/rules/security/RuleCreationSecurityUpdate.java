/*
 * Handles a POST that updates the security of the object named by the form's object id. It reads
 * that object's restriction map from the content service and passes it to the inherited
 * updateRoleMap, together with the form's updates, inheritance flag and cleared flag and the
 * security configuration picked by the form's security type. It then sets one bit in the security
 * vector and saves the map. Any exception along the way is logged and answered with the error
 * forward.
 */
package com.torneno.rules.security;

import com.torneno.asi.components.common.Decorators;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.actions.SecurityManagerUpdate;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class RuleCreationSecurityUpdate extends SecurityManagerUpdate {
  private static final Logger LOG = Logger.getLogger(RuleCreationSecurityUpdate.class);

  @Override
  public ActionForward main(ActionMapping mapping_, ActionForm actionForm_, HttpServletRequest request_, HttpServletResponse response_) {
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request_);
      ContentService cs = ServiceLocator.getContentService(sc);
      SecurityManagerForm form = (SecurityManagerForm) actionForm_;
      Long id = form.getObjectId();
      // The stored map is loaded first and handed to updateRoleMap along with the submitted
      // changes; the result then replaces rm.
      RoleMap rm = cs.getRestrictionMap(id);
      String updates = form.getUpdates();
      boolean doesInherit = form.getDoesInherit();
      String securityType = form.getSecurityType();
      boolean wasClear = form.getWasCleared();

      SecurityManagerConfig smc = ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class);
      rm = updateRoleMap(rm, updates, doesInherit, wasClear, smc.getSecurityConfiguration(securityType), sc);

      int securityVector = rm.getSecurity();
      // OR sets only the 0x10 bit and keeps the others, e.g. 0x03 becomes 0x13, and 0x13 stays
      // 0x13.
      securityVector |= 0x10;
      rm.setSecurity(new Integer(securityVector));
      // The map is saved before the ok check, so both the ok path and the success path persist the
      // change.
      cs.setRestrictionMap(id, rm);

      // A submission with the "ok" parameter returns without forwarding
      // and leaves the current contents in place.
      String okParam = request_.getParameter("ok");
      if (okParam != null) {
        Decorators.setReplaceContents(request_, false);
        return null;
      }

      addMessage(request_, new ActionMessage("success.rule.security.update"));
      return mapping_.findForward("success");
    } catch (Exception e) {
      // The error forward takes the place of the exception; nothing saved before the failure is
      // reverted here.
      LOG.error("There was an error updating the rule creation security.", e);
      return mapping_.findForward("error");
    }
  }
}
