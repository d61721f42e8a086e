/*
 * Each method builds a service context from the request, gets a content service and makes a single
 * lookup for the given content id. Failures are logged and turned into plain return values rather
 * than thrown: null for the parent id and parent name, and -1 for the security vector.
 * getExtraOutputMap does no lookup and always returns null. Nothing is kept between calls, so
 * every call repeats the service lookup.
 */
package com.torneno.rules.security;

import com.torneno.asi.components.securityManager.SecurityHelper;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Looks up parent details and the security vector for content ids, each under the service context
 * of the request it serves.
 */
public class ContentSecurityHelper implements SecurityHelper {
   private static final Logger LOG = Logger.getLogger(ContentSecurityHelper.class.toString());

   /*
    * (non-Javadoc)
    * @see com.torneno.asi.components.securityManager.SecurityHelper#getExtraOutputMap(java.lang.Long, javax.servlet.http.HttpServletRequest)
    */
   public Map getExtraOutputMap(Long id, HttpServletRequest request) {
      // This component does not need additional output data
      return null;
   }

   /*
    * (non-Javadoc)
    * @see com.torneno.asi.components.securityManager.SecurityHelper#getParentId(java.lang.Long, javax.servlet.http.HttpServletRequest)
    */
   public Long getParentId(Long id, HttpServletRequest request) {
      try {
         ContentService cs = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
         Content content = cs.getContent(id);
         // Both catch blocks below only log, so an invalid id and a privilege failure both end at
         // the null return after them.
         return content.getParent();
      } catch (InvalidContentException e) {
         LOG.error("Unable to retrieve parent ID, content ID is invalid.", e);
      } catch (PrivilegeException e) {
         LOG.error("Unable to retrieve parent ID, insufficient privileges.", e);
      }
      return null;
   }

   /*
    * (non-Javadoc)
    * @see com.torneno.asi.components.securityManager.SecurityHelper#getParentName(java.lang.Long, javax.servlet.http.HttpServletRequest)
    */
   public String getParentName(Long id, HttpServletRequest request) {
      try {
         ContentService cs = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
         Content content = cs.getContent(id);
         // Follows the same path as getParentId, with the same null return after a logged
         // InvalidContentException or PrivilegeException.
         return content.getParentName();
      } catch (InvalidContentException e) {
         LOG.error("Unable to retrieve parent name, content ID is invalid.", e);
      } catch (PrivilegeException e) {
         LOG.error("Unable to retrieve parent name, insufficient privileges.", e);
      }
      return null;
   }

   /*
    * (non-Javadoc)
    * @see com.torneno.asi.components.securityManager.SecurityHelper#getSecurityVector(java.lang.Long, javax.servlet.http.HttpServletRequest)
    */
   public int getSecurityVector(Long id, HttpServletRequest request) {
      try {
         ContentService cs = ServiceLocator.getContentService(WebServiceContextFactory.getServiceContext(request));
         // Asks for the role map with FALSE, where the grid data classes pass TRUE, and reads only
         // the security vector from it.
         ContentRoleMap crm = cs.getRoleMap(id, Boolean.FALSE);
         return crm.getSecurity().intValue();
      } catch (InvalidContentException e) {
         LOG.error("Unable to retrieve security vector, content ID is invalid", e);
         // Only an invalid content id is caught here, and -1 is returned in place of a vector.
         return -1;
      }
   }

}
