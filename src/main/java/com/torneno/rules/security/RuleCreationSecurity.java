package com.torneno.rules.security;

import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.rules.RulesConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Prepares the rule creation security page for the rules root folder. No content service is
 * called.
 */
public class RuleCreationSecurity extends BaseViewAction {

   private static final Logger LOG = Logger.getLogger(RuleCreationSecurity.class.toString());
   
   /**
    * Get the rule creation security view data and update the form.
    */
    @Override
    public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
       try {
          SecurityManagerForm form = (SecurityManagerForm) actionForm;

          // Get parameters
          RulesConfig rulesConfig = (RulesConfig)ConfigObjectRepository.getConfigObject("rulesConfig");
          Long objectId = rulesConfig.getRulesRootId();
          form.setObjectId(objectId);
          // The instance id and the security type are both "ruleCreationSecurity", which selects
          // the restriction-based grid data.
          form.setInstanceId("ruleCreationSecurity");
          form.setSecurityType("ruleCreationSecurity");

          // Place the form in the request
          request.setAttribute("securityManagerForm", form);
       } catch (Exception e) {
          // If retrieving the form data fails, not much we can do.
          LOG.error("Error retrieving root folder security.", e);
       }
       // This always forwards to "success", even when the form could not be placed in the request.
       return mapping.findForward("success");
    }

}
