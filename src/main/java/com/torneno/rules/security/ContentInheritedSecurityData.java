/*
 * Supplies the security grid with its rows and parent entry for content whose security is shown as
 * inherited. Both public methods read the content's role map and test it with isUseInherited. If
 * the inheritance flag for the form's security type is not fully set, they read the parent
 * content's role map instead. The chosen map goes to the inherited getRowData or getParentEntry,
 * always with true as the last argument. Invalid-content and privilege failures are logged and
 * rethrown as WebComponentException, and isUseInherited fetches SecurityManagerConfig from the
 * repository on every call.
 */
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
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class ContentInheritedSecurityData extends SecurityManagerData {

   private static final Logger LOG = Logger.getLogger(ContentInheritedSecurityData.class.toString());
   
   /**
    * Get the security list for inherited content security.  The list 
    * items should be MappedSecurityEntries.
    */
   public Object[] getList(ServiceContext sc, ActionForm actionForm) throws WebComponentException {
      MappedSecurityEntry[] mses = null;
      try {
         SecurityManagerForm form = (SecurityManagerForm) actionForm;
         ContentService cs = ServiceLocator.getContentService(sc);
         Long id = form.getObjectId();
         String securityType = form.getSecurityType();
         ContentRoleMap crm = cs.getRoleMap(id, Boolean.TRUE);
         // While the content keeps its own native settings, its map says nothing about what it
         // would inherit, so the parent's map is read instead; cs.getContent(id) supplies the
         // parent id, and that lookup is what can raise PrivilegeException.
         if ( !this.isUseInherited(crm, form) ) {
            crm = cs.getRoleMap(cs.getContent(id).getParent(), Boolean.TRUE);
         }
         mses = this.getRowData(crm, securityType, true);
      } catch (InvalidContentException e) {
         LOG.error("Cannot retrieve security data, invalid content ID.", e);
         // Only the message text is carried into the WebComponentException; the original exception
         // and its stack trace survive only in the log line above.
         throw new WebComponentException(e.getMessage());
      } catch (PrivilegeException e) {
         LOG.error("Cannot retrieve parent security data, insufficient privileges.", e);
         throw new WebComponentException(e.getMessage());
      }
      return mses;
   }

   /**
    * Get the parent security for inherited content security.  The parent should
    * be a MappedSecurityEntry.
    */
   public Object getParent(ServiceContext sc, ActionForm actionForm) throws WebComponentException {
      MappedSecurityEntry parent = null;
      try {
         SecurityManagerForm form = (SecurityManagerForm) actionForm;
         ContentService cs = ServiceLocator.getContentService(sc);
         Long id = form.getObjectId();
         String securityType = form.getSecurityType();
         ContentRoleMap crm = cs.getRoleMap(id, Boolean.TRUE);
         if ( !this.isUseInherited(crm, form) ) {
            crm = cs.getRoleMap(cs.getContent(id).getParent(), Boolean.TRUE);
         }
         // getParentEntry may return null, and in that case the method returns null at once
         // without sorting any role columns.
         parent = this.getParentEntry(crm, securityType, true);
         // Return null if parent could not be retrieved
         if ( parent == null ) {
            return null;
         }
         // The role columns are copied into an array, sorted by Long natural order and set back,
         // so the parent row lists roles in ascending id order, for example {7, 3, 5} becomes {3,
         // 5, 7}.
         Long[] rolesForParent = parent.getRoleColumns().toArray(new Long[0]);
         Arrays.sort(rolesForParent);
         parent.setRoleColumns(rolesForParent);
      } catch (InvalidContentException e) {
         LOG.error("Cannot retrieve parent security data, invalid content ID.", e);
         throw new WebComponentException(e.getMessage());
      } catch (PrivilegeException e) {
         LOG.error("Cannot retrieve parent security data, insufficient privileges.", e);
         throw new WebComponentException(e.getMessage());
      }
      return parent;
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
      // Every bit of the mask must be set in the vector, not just one. With mask 4 and vector 13
      // (binary 1101), 13 & 4 = 4, which is inherited. With vector 9, 9 & 4 = 0, which is not
      // inherited. With a two-bit mask of 6 and vector 4, 4 & 6 = 4, not 6, so the result is
      // false.
      int inheritanceMask = smc.getInheritanceMaskValue(); // Inheritance mask value
      int extractedValue = securityVector & inheritanceMask; // Extracted flag value
      return extractedValue == inheritanceMask;            // Should be true if inherited is being used.
   }
}
