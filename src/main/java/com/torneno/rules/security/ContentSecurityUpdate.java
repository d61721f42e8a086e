package com.torneno.rules.security;

import com.torneno.asi.components.common.Decorators;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.actions.SecurityManagerUpdate;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.rules.RulesConfig;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Security update for content with native and inherited security.
 * 
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class ContentSecurityUpdate extends SecurityManagerUpdate {

   private static final Logger LOG = Logger.getLogger(ContentSecurityUpdate.class);
   private static final String FORWARD_ROOT = "root";

   /**
    * Applies the form's edits to the content's role map and saves them. Only POST is accepted.
    */
   public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
      String okParam;
      SecurityManagerForm form = (SecurityManagerForm) actionForm;
      Long id = form.getObjectId();
      try {
         ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
         ContentService cs = ServiceLocator.getContentService(sc);
         // The stored map is read first, then passed to updateRoleMap together with the form's
         // edits and the inherit and cleared flags.
         ContentRoleMap crm = cs.getRoleMap(id, Boolean.TRUE);
         String updates = form.getUpdates();
         boolean doesInherit = form.getDoesInherit();
         String securityType = form.getSecurityType();
         boolean wasClear = form.getWasCleared();
         // The config is looked up here by the name "security-manager-config", while the grid data
         // classes look it up by class.
         SecurityManagerConfig smc = (SecurityManagerConfig)ConfigObjectRepository.getConfigObject("security-manager-config");
         SecurityManagerConfiguration smConfiguration = smc.getSecurityConfiguration(securityType);
         crm = (ContentRoleMap) this.updateRoleMap(crm, updates, doesInherit, wasClear, smConfiguration, sc);
         // Perform and add the security
         cs.setRoleMapForAllVersions(id, crm, Boolean.FALSE);
         okParam = request.getParameter("ok");
         // An "ok" parameter ends the request here with no forward, but only after a successful
         // save.
         if (okParam != null) {
            Decorators.setReplaceContents(request, false);
            return null;
         }
      } catch (PrivilegeException e) {
         LOG.error("Cannot update the security due to insufficient privileges. id=" + id, e);
         // A privilege failure and any other failure each add a user-visible error, shown on the
         // same forwards as a success.
         this.addError(request, new ActionError("error.security.update.noprivilege"));
      } catch (Exception e) {
         LOG.error("Cannot update the security. id=" + id, e);
         this.addError(request, new ActionError("error.security.update.general"));
      }
      // Check if we are configuring security for the rules root folder.
      RulesConfig rulesConfig = (RulesConfig) ConfigObjectRepository.getConfigObject("rulesConfig");
      // The rules root goes to the "root" forward and all other content goes to "success". This
      // also happens after a failed save, with its error.
      if ( rulesConfig.getRulesRootId().equals(id) ) {
         return mapping.findForward(FORWARD_ROOT);
      }
      return mapping.findForward("success");
   }
 
}
