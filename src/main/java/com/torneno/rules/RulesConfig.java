/*
 * Sets up the folder tree that holds rules when the configuration finishes. It looks up the rules
 * root, a designer folder and an internal folder by their fixed UUIDs, and creates each one that
 * is missing. The rules root id is passed to the two system folders as their parent. Both system
 * folders are built by one shared helper, which picks the parent from the system-rule-editing
 * setting and then writes a role map. The rules root id is kept in a field, which getRulesRootId
 * reads lazily by UUID when finish has not set it.
 */
package com.torneno.rules;

import com.torneno.common.config.ConfigObject;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.security.authz.SystemRole;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.RulesFolder;

import org.apache.log4j.Logger;

public class RulesConfig extends ConfigObject {

  private static final String LOG_NAME = RulesConfig.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * Cached id of the rules root folder; it is filled by finish or on the first call to
   * getRulesRootId.
   */
  private Long rulesRootId;

  @Override
  public void finish() throws Exception {
    // Final initialization and config

    ServiceContext serviceContext = ServiceLocator.getAdministratorServiceContext();
    ContentService contentService = ServiceLocator.getContentService(serviceContext);

    //get the kn rules root folder
    Long rulesRootId = contentService.getIdByUuid("SYSTEM_RULES_ROOT");
    if (rulesRootId == null) {
      //Create the root folder if it doesn't exist
      try {
        rulesRootId = createRulesRootFolder(contentService);
      } catch (Exception e) {
        LOG.error("Error creating rules root folder", e);
      }
    }

    //get the SAIL rules designer folder
    Long sysrulesRootId = contentService.getIdByUuid("SYSTEM_SYSRULES_DESIGNER_ROOT");
    if (sysrulesRootId == null) {
      //create folder if it doesn't exist
      sysrulesRootId = createSysrulesRootFolder(contentService, rulesRootId);
    }

    //get the SAIL rules hidden folder
    Long sysrulesRootHiddenId = contentService.getIdByUuid("SYSTEM_SYSRULES_INTERNAL_ROOT");
    if (sysrulesRootHiddenId == null) {
      //create folder if it doesn't exist
      sysrulesRootHiddenId = createSysrulesRootHiddenFolder(contentService, rulesRootId);
    }
    // The local rulesRootId shadows this field, so the found or created id reaches the cache only
    // at this point.
    setRulesRootId(rulesRootId);
  }

  /**
   * Creates the rules root under the knowledge root and tags it with the SYSTEM_RULES_ROOT UUID,
   * so later finish calls find it instead of creating a second one.
   */
  private Long createRulesRootFolder(ContentService contentService) throws Exception {
        RulesFolder rulesRootFolder = new RulesFolder();
        rulesRootFolder.setName("###COLLAB_RULES_ROOT");
        rulesRootFolder.setDescription("###COLLAB_RULES_ROOT_DESC");
        rulesRootFolder.setParent(ContentConstants.KNOWLEDGE_ROOT);

        // make the rules root folder viewable by everyone, but not editable by everyone
        rulesRootFolder.addSecurity(32);
        rulesRootFolder.removeSecurity(14);

        rulesRootFolder.setUuid("SYSTEM_RULES_ROOT");
        Long rulesRootId = contentService.create(rulesRootFolder, ContentConstants.UNIQUE_NONE);
        // Marks the new folder as a root and registers it under the system id "rulesRoot".
        contentService.setAsRoot(rulesRootId);

        contentService.setSystemId("rulesRoot", rulesRootId);
    return rulesRootId;
  }

  /**
   * Replaces the folder's role map with a non-public one. The administrator service context user
   * and the administrator group each get both the administrators and authors roles. When
   * addDesigners is true, the designer system role's group is also added as readers.
   */
  private void secureSystemRulesRoot(ContentService contentService, Long rulesRootId, boolean addDesigners) throws Exception {
    Long adminGroup = contentService.getAdministratorGroup();
    String username = ServiceLocator.getAdministratorServiceContext().getName();
    ContentRoleMap rolemap = new ContentRoleMap();
    rolemap.setPublic(false);
    rolemap.setActorsInRole("administrators", "users", new String[]{username} );
    rolemap.setActorsInRole("authors", "users", new String[]{username});
    rolemap.setActorsInRole("administrators", "groups", new Long[]{adminGroup} );
    rolemap.setActorsInRole("authors", "groups", new Long[]{adminGroup});
    // WARNING, hard coded groups
    if (addDesigners)
      rolemap.setActorsInRole("readers", "groups", new Long[]{SystemRole.DESIGNER.getGroupId()} );

    contentService.setRoleMap(rulesRootId, rolemap, false);
  }

  /**
   * Creates one system rules folder with the given display keys and UUID, then secures it through
   * secureSystemRulesRoot.
   */
  private Long createSysrulesRootFolder(ContentService contentService, String name, String desc, String uuid, boolean addDesigners, Long rulesRootId) throws Exception {
    RulesFolder rulesRootFolder = new RulesFolder();
    rulesRootFolder.setName(name);
    rulesRootFolder.setDescription(desc);

    // If system rule editing is turned off:
    // - the top folders should not be part of the Process knowledge nav hierarchy
    // - We should not allow withdrawing or deleting the internal folder by making it a root.
    boolean production = !SystemRulesHelper.isSystemRulesEditingEnabled();
    // With editing disabled, the passed rulesRootId is ignored and the folder goes under the
    // knowledge root, so the designer folder sits beside the rules root instead of inside it.
    if (production) {
      rulesRootId = ContentConstants.KNOWLEDGE_ROOT;
    }
    rulesRootFolder.setParent(rulesRootId);
    rulesRootFolder.setSecurity(30);
    rulesRootFolder.setUuid(uuid);
    Long sysRulesRootId = contentService.create(rulesRootFolder, ContentConstants.UNIQUE_NONE);

    // Only folders created with editing disabled are made roots.
    if (production) contentService.setAsRoot(sysRulesRootId);
    secureSystemRulesRoot(contentService, sysRulesRootId, addDesigners);
    return sysRulesRootId;
  }

  /**
   * Designer folder, created with the designer group as readers.
   */
  private Long createSysrulesRootFolder(ContentService contentService, Long rulesRootId) throws Exception {
    return createSysrulesRootFolder(contentService,
            "###SYSTEM_SYSRULES_DESIGNER_ROOT",
            "###SYSTEM_SYSRULES_DESIGNER_ROOT_DESC",
            "SYSTEM_SYSRULES_DESIGNER_ROOT", true,
            rulesRootId);
  }

  /**
   * Internal folder, created the same way but without the designer readers role.
   */
  private Long createSysrulesRootHiddenFolder(ContentService contentService, Long rulesRootId) throws Exception {
    return createSysrulesRootFolder(contentService,
            "###SYSTEM_SYSRULES_INTERNAL_ROOT",
            "###SYSTEM_SYSRULES_INTERNAL_ROOT_DESC",
            "SYSTEM_SYSRULES_INTERNAL_ROOT", false,
            rulesRootId);
  }

  public void setRulesRootId(Long rulesRootId) {
    this.rulesRootId = rulesRootId;
  }

  /**
   * Returns the cached id, or queries by the SYSTEM_RULES_ROOT UUID when none is stored. A null
   * result is not cached, so the lookup repeats on the next call.
   */
  public Long getRulesRootId() {
    if (rulesRootId == null) {
      ServiceContext serviceContext = ServiceLocator.getAdministratorServiceContext();
      ContentService contentService = ServiceLocator.getContentService(serviceContext);
      rulesRootId = contentService.getIdByUuid("SYSTEM_RULES_ROOT");
    }
    return rulesRootId;
  }
}
