/*
 * Prepares the security manager view for one content item named by request parameters. It copies
 * objectId, instanceId and readOnly onto the form. It then looks up the content so that its
 * display name and the form can be put into request attributes. Any exception along the way sends
 * the request to the "error" forward; otherwise it goes to "success".
 */
package com.torneno.rules.security;

import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.common.struts.BaseViewAction;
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

public class GetContentSecurity extends BaseViewAction {

   private static final Logger LOG = Logger.getLogger(GetContentSecurity.class.toString());
   
   @Override
   public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
         HttpServletResponse response) {
      try {
         // Get the required data
         ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
         ContentService cs = ServiceLocator.getContentService(sc);
         SecurityManagerForm form = (SecurityManagerForm) actionForm;

         // Get parameters
         String objectId = request.getParameter("objectId");
         // A missing or non-numeric objectId makes the Long constructor throw
         // NumberFormatException, which the catch below turns into the "error" forward.
         form.setObjectId(new Long(objectId));
         String instanceId = request.getParameter("instanceId");
         form.setInstanceId(instanceId);
         String readOnly = request.getParameter("readOnly");
         Boolean isReadOnly = Boolean.FALSE;
         if ( readOnly != null ) {
            // The Boolean constructor yields true only for the text "true" in any letter case, so
            // a value such as "yes" or "1" leaves the view editable.
            isReadOnly = new Boolean(readOnly);
         }
         form.setReadOnly(isReadOnly);

         // Place the form and displayName in the request
         Content content = cs.getContent(new Long(objectId));
         // The form fields are set before this lookup, so a failed lookup leaves the form changed
         // while the request still goes to "error".
         request.setAttribute("displayName", content.getDisplayName());
         request.setAttribute("securityManagerForm", form);
      } catch (Exception e) {
         // If retrieving the form data fails, not much we can do.
         LOG.error("Error retrieving content security.", e);
         return mapping.findForward("error");
      }
      return mapping.findForward("success");
   }

}
