/*
 * Prepares the security manager view for the rules root folder, with no request parameters. The
 * object id comes from RulesConfig's rules root id, and the security type is fixed to
 * "contentSecurity". The root folder's display name and the form go into request attributes. Any
 * exception sends the request to "error"; otherwise it goes to "success".
 */
package com.torneno.rules.security;

import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.rules.RulesConfig;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RootFolderSecurity extends BaseViewAction {

   private static final Logger LOG = Logger.getLogger(RootFolderSecurity.class.toString());
   
   @Override
   public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
         HttpServletResponse response) {
      try {
         // Get the required data
         ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
         ContentService cs = ServiceLocator.getContentService(sc);
         SecurityManagerForm form = (SecurityManagerForm) actionForm;

         // Get parameters
         RulesConfig rulesConfig = (RulesConfig)ConfigObjectRepository.getConfigObject("rulesConfig");
         Long objectId = rulesConfig.getRulesRootId();
         form.setObjectId(objectId);
         // The grid data classes pass form.getSecurityType() to SecurityManagerConfig, so this
         // fixed value picks which configuration, masks and roles the root folder grid uses.
         form.setSecurityType("contentSecurity");

         // Place the form and displayName in the request
         Content rootFolder = cs.getContent(objectId);
         request.setAttribute("displayName", rootFolder.getDisplayName());
         request.setAttribute("securityManagerForm", form);
      } catch (Exception e) {
         // If retrieving the form data fails, not much we can do.
         LOG.error("Error retrieving root folder security.", e);
         return mapping.findForward("error");
      }
      return mapping.findForward("success");
   }
   
}
