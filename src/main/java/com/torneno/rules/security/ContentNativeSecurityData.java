package com.torneno.rules.security;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Supplies the security grid with the native view. Rows always come from the content's own role
 * map, and the inheritance test is passed through to decide how they are built.
 */
public class ContentNativeSecurityData extends SecurityManagerData {

   private static final Logger LOG = Logger.getLogger(ContentNativeSecurityData.class.toString());
   
   /**
    * Get the native security for content for the security grid.  The security
    * list should be MappedSecurityEntries.
    */
   public Object[] getList(ServiceContext sc, ActionForm actionForm) throws WebComponentException {
      // This starts as an empty array, so a null role map gives an empty grid rather than null.
      MappedSecurityEntry[] mses = new MappedSecurityEntry[0];
      SecurityManagerForm form = (SecurityManagerForm) actionForm;
      ContentRoleMap crm = this.getContentRoleMap(sc, form);
      if ( crm != null ) {
         // The inheritance flag is worked out from this content's own security vector for every
         // request.
         mses = this.getRowData(crm, form.getSecurityType(), this.isUseInherited(crm, form));
      }
      return mses;
   }

   /**
    * Get the content's parent security.  The parent security should be a
    * MappedSecurityEntry.
    */
   public Object getParent(ServiceContext sc, ActionForm actionForm) throws WebComponentException {
      MappedSecurityEntry parent = null;
      SecurityManagerForm form = (SecurityManagerForm) actionForm;
      ContentRoleMap crm = this.getContentRoleMap(sc, form);
      if ( crm != null ) {
         parent = this.getParentEntry(crm, form.getSecurityType(), this.isUseInherited(crm, form));
      }
      // Return null if parent couldn't be retrieved.
      if ( parent == null ) {
         return null;
      }
      // The columns are sorted ascending by role id so their order matches between requests. Each
      // role column must be a Long.
      Long[] rolesForParent = parent.getRoleColumns().toArray(new Long[0]);
      Arrays.sort(rolesForParent);
      parent.setRoleColumns(rolesForParent);
      return parent;
   }
   
   /**
    * Only InvalidContentException is caught. It is logged, then rethrown with just its message.
    */
   private ContentRoleMap getContentRoleMap(ServiceContext sc, SecurityManagerForm form) throws WebComponentException {
      try {
         ContentService cs = ServiceLocator.getContentService(sc);
         Long id = form.getObjectId();
         return cs.getRoleMap(id, Boolean.TRUE);
      } catch (InvalidContentException e) {
         LOG.error("Cannot retrieve parent security data, invalid content ID.", e);
         throw new WebComponentException(e.getMessage());
      }
   }

   /**
    * Test to see if inherited security is being used on the given content.
    * 
    * @param crm The content's RoleMap
    * @return True if inherited security is being used, otherwise false
    */
   private boolean isUseInherited(ContentRoleMap crm, SecurityManagerForm form) {
      String securityType = form.getSecurityType();
      SecurityManagerConfig config = 
         ConfigObjectRepository
            .getConfigObject(SecurityManagerConfig.class);
      SecurityManagerConfiguration smc = config.getSecurityConfiguration(securityType);
      int securityVector = crm.getSecurity().intValue();   // AppianSecurity Vector
      int inheritanceMask = smc.getInheritanceMaskValue(); // Inheritance mask value
      int extractedValue = securityVector & inheritanceMask; // Extracted flag value
      return extractedValue == inheritanceMask;            // Should be true if inherited is being used.
   }

}
