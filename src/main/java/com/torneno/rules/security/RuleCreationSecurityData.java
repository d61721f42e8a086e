/*
 * Supplies grid rows and a parent entry for rule-creation security. Both come from the restriction
 * map of the rules root folder, not from a role map. getList hands that map straight to getRowData
 * with false. getParent first checks isRoleMapEmpty. When the map has a zero security vector and
 * no actors, it ORs in the all-users mask of the first configured role, so the parent row shows
 * that column selected instead of nothing. It then sorts the parent's role columns by id. Both
 * methods fetch the map again through getCreationRestrictions.
 */
package com.torneno.rules.security;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.SecurityManagerForm;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.asi.components.securityManager.config.SecurityRole;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.rules.RulesConfig;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class RuleCreationSecurityData extends SecurityManagerData {
   
   private static final Logger LOG = Logger.getLogger(RuleCreationSecurityData.class);

   /**
    * Get the list of users and roles and their respective privileges to the rule
    * creation root.
    */
   public Object[] getList(ServiceContext sc, ActionForm actionForm) throws WebComponentException {
      MappedSecurityEntry[] mses = new MappedSecurityEntry[0];
      SecurityManagerForm form = (SecurityManagerForm) actionForm;
      RoleMap rm = this.getCreationRestrictions(sc, form);
      // The third argument is false here, whereas the inherited-content data passes true.
      mses = this.getRowData(rm, form.getSecurityType(), false);
      return mses;
   }

   /**
    * Get the parent security entry for the rule creation root.
    * @param sc The service context
    * @param actionForm The security manager form
    * @return The parent security entry (MappedSecurityEntry)
    * @throws WebComponentException
    */
   public Object getParent(ServiceContext sc, ActionForm actionForm) throws WebComponentException {
      MappedSecurityEntry mse = null;
      SecurityManagerForm form = (SecurityManagerForm) actionForm;
      RoleMap rm = this.getCreationRestrictions(sc, form);
      if (this.isRoleMapEmpty(rm)) {
         // get the security config
         SecurityManagerConfig configObject
             = ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class);
         SecurityManagerConfiguration smc = configObject.getSecurityConfiguration(form.getSecurityType());

         int securityVector = rm.getSecurity().intValue(); // AppianSecurity Vector
         SecurityRole[] roles = smc.getRoles();
         
         //get mask that corresponds to selecting the first column (first role)
         int mask = ((Integer) smc.getAllUsersMask().getMappingValue(roles[0].getId())).intValue();
         securityVector = securityVector | mask;
         rm.setSecurity(new Integer(securityVector));
      }
      // For a map that is not empty the vector is left untouched, and the parent entry reflects
      // the restrictions exactly as stored.
      if ( rm != null ) {
         mse = this.getParentEntry(rm, form.getSecurityType(), false);
      }

      if( mse != null ){
         // Sorting in ascending id order turns role columns {9, 2} into {2, 9}; a null entry is
         // returned unchanged.
         Long[] rolesForParent = mse.getRoleColumns().toArray(new Long[0]);
         Arrays.sort(rolesForParent);
         mse.setRoleColumns(rolesForParent);
      }
      return mse;
   }
   
   private RoleMap getCreationRestrictions(ServiceContext sc, SecurityManagerForm form) throws WebComponentException {
      try {
         ContentService cs = ServiceLocator.getContentService(sc);
         RulesConfig rulesConfig = ConfigObjectRepository.getConfigObject(RulesConfig.class);
         Long id = rulesConfig.getRulesRootId();
         // Each call reads the restriction map fresh for the configured root id, and both checked
         // failures become WebComponentException carrying only the message.
         return cs.getRestrictionMap(id);
      } catch (PrivilegeException e) {
         LOG.error("Error updating rule creation security.  Insufficient privileges.", e);
         throw new WebComponentException(e.getMessage());
      } catch (InvalidContentException e) {
         LOG.error("Error updating rule creation security.  Invalid content ID.", e);
         throw new WebComponentException(e.getMessage());
      }
   }
   
   /**
    * Returns true only when the security value equals Integer 0 and every actor array under a
    * map-valued entry has length zero; entries whose value is not a Map are skipped. For example,
    * security 0 with one role whose map holds two empty arrays is empty, while a single array with
    * one actor makes it not empty.
    */
   private boolean isRoleMapEmpty( RoleMap rm ){
      if (!rm.getSecurity().equals(new Integer(0))) return false;
      Iterator iRoleKey = rm.keySet().iterator();
      while( iRoleKey.hasNext() ){
         Object roleKey = iRoleKey.next();
         if( rm.get(roleKey) instanceof Map ){
            Map actorsMap = (Map) rm.get(roleKey);
            Iterator iActor = actorsMap.keySet().iterator();
            while( iActor.hasNext() ){
               Object actorKey = iActor.next();
               Object[] actors = ((Object[])actorsMap.get(actorKey));
               if( actors.length > 0 )
                  return false;
            }
         }
      }
      return true;
   }

}
