package com.torneno.rules.security;

import com.torneno.asi.components.securityManager.SecurityHelper;
import com.torneno.services.ServiceContext;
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
 * Looks up parent details and the security vector for content ids. All lookups share one service
 * context.
 */
public class ContentSecurityHelper implements SecurityHelper {
   private static final Logger LOG = Logger.getLogger(ContentSecurityHelper.class.toString());
   /**
    * This is set from the first request seen and then reused for every later call on this
    * instance. Contexts from later requests are never read.
    */
   ServiceContext _sc = null;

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
      // On an invalid id or a privilege failure, the error is logged and null is returned instead
      // of an exception being thrown.
      this.initialize(request);
      try {
         ContentService cs = ServiceLocator.getContentService(this._sc);
         Content content = cs.getContent(id);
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
      // Same failure handling as getParentId: the error is logged and null is returned.
      this.initialize(request);
      try {
         ContentService cs = ServiceLocator.getContentService(this._sc);
         Content content = cs.getContent(id);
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
      this.initialize(request);
      try {
         ContentService cs = ServiceLocator.getContentService(this._sc);
         // This passes FALSE, while the grid data classes pass TRUE, for the same id.
         ContentRoleMap crm = cs.getRoleMap(id, Boolean.FALSE);
         return crm.getSecurity().intValue();
      } catch (InvalidContentException e) {
         LOG.error("Unabled to retrieve security vector, content ID is invalid", e);
         // -1 marks an invalid id. As an int it has every bit set, so any mask test on it passes.
         // Callers must check for -1 before applying masks.
         return -1;
      }
   }

   /**
    * Lazily fills _sc. Once it is set, the request argument is ignored.
    */
   private void initialize(HttpServletRequest request) {
      if ( this._sc == null ) {
         this._sc = WebServiceContextFactory.getServiceContext(request);
      }
   }

}
