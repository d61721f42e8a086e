package com.torneno.rules.util;

import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.ix.LocalIdMap;
import com.torneno.ix.Type;
import com.torneno.ix.xml.XmlFolderExportDriver;
import com.torneno.services.ServiceContext;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.rules.FreeformRule;

import java.io.File;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public final class SystemRulesHelper {
  private static final Logger LOG = Logger.getLogger(SystemRulesHelper.class.getName());
  /**
   * Resolved once when the class loads; all export and delete paths below use this location.
   */
  private static final File SYSTEM_APP_DIR = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getSystemAppPath();
  private static final File SYSTEM_APP_CONTENT_DIR = new File(SYSTEM_APP_DIR, "content");
  public static final String SYSTEM_RULE_ATTRIBUTE_KEY = "system";

  private SystemRulesHelper() {
  }

  /**
   * Only the second folder from the root is checked, or the first when just one is returned. With
   * no parents the result is false.
   */
  private static boolean isSystemRulesFolder(Long folderId, ContentService cs) throws InvalidContentException, InvalidTypeMaskException {
    Content[] parents = cs.getParentsFromRoot(folderId, ContentConstants.TYPE_FOLDER);
    String maybeSysRuleRootUuid = "";

    if (parents.length >= 2) {
      maybeSysRuleRootUuid = parents[1].getUuid();
    } else if (parents.length == 1) {
      maybeSysRuleRootUuid = parents[0].getUuid();
    }

    return (maybeSysRuleRootUuid.equals("SYSTEM_SYSRULES_DESIGNER_ROOT") || maybeSysRuleRootUuid.equals("SYSTEM_SYSRULES_INTERNAL_ROOT"));
  }

  /**
   * Mutates the passed roleMap and content in place and returns the same map. Visibility loses
   * only its 0x2 bit.
   */
  public static ContentRoleMap cleanupForExport(Content content, ContentRoleMap roleMap) {
    // For a system rule, clear the roles and reset its security and visibility before export
    if (isSystemRulesEditingEnabled() && isSystemRule(content)) {
      roleMap.clear();
      roleMap.setSecurity(14);
      content.setVisibility(content.getVisibility() & ~2);
    }
    return roleMap;
  }

  /***
   * Check if the destination or source folder of a content object is part of the
   * system rules folders and do system rule specific operations on it if it is
   * deleting files from or adding files to the folders representing system rules.
   * This is only done if system rules editing is enabled.
   */
  public static void maybeMoveSystemRules(Long sourceFolderId, Long destinationFolderId,
      Content[] contents, ContentService cs, ServiceContext sc)
      throws InvalidContentException, InvalidTypeMaskException {
    // The destination check wins: moving into a system rules folder always exports with force.
    // Moving out of one deletes the exported file.
    if (isSystemRulesEditingEnabled()) {
      boolean isDestinationSystemRulesFolder = isSystemRulesFolder(destinationFolderId, cs);
      // With a source folder, its check is reused. The folder lookup runs again only when the
      // parent changes from one content to the next.
      boolean checkParent = sourceFolderId == null;

      // Without a source folder, each content's own parent is checked instead
      boolean isSourceSystemRule = checkParent ? false : isSystemRulesFolder(sourceFolderId, cs);

      Long previousParentId = sourceFolderId;

      for (Content c : contents) {
        Long currentParentId = c.getParent();
        checkParent = !Objects.equals(previousParentId, currentParentId);
        isSourceSystemRule = checkParent ? isSystemRulesFolder(currentParentId, cs) : isSourceSystemRule;

        previousParentId = currentParentId;

        if (isDestinationSystemRulesFolder) {
          maybeExportSystemRule(sc, c.getId(), true);
        } else if (isSourceSystemRule) {
          maybeDeleteSystemRule(c);
        }
      }
    }
  }

  /**
   * The file name is the content UUID plus ".xml". deleteQuietly does not throw when the file is
   * missing.
   */
  public static void maybeDeleteSystemRule(Content c) {
    if (isSystemRulesEditingEnabled() && SYSTEM_APP_CONTENT_DIR.exists()) {
      FileUtils.deleteQuietly(new File(SYSTEM_APP_CONTENT_DIR, c.getUuid() + ".xml"));
    }
  }

  /***
   * Check if the given rule ID represents a system rule, and if the system rules
   * folder exists and system rule editing is enabled
   * If so, export the system rule to the system apps folder
   */
  public static void maybeExportSystemRule(ServiceContext sc, Long ruleId) {
    maybeExportSystemRule(sc, ruleId, false);
  }

  public static void maybeCreateRuleAsSystemRule(FreeformRule rule, Long folderId, ContentService cs)
      throws InvalidContentException, InvalidTypeMaskException {
    if (isSystemRulesEditingEnabled() && isSystemRulesFolder(folderId, cs)) {
      // The UUID is derived from the rule name, so two such rules with the same name get the same
      // UUID.
      rule.setUuid("SYSTEM_SYSRULES_" + rule.getName());
      // Clear the 0x2 and sign bits of the visibility mask
      rule.setVisibility(rule.getVisibility() & 0x7ffffffd);
      makeSystemRule(rule);
    }
  }

  public static boolean isSystemRulesEditingEnabled() {
    return AppianEngineeringConfiguration.isSystemAppsEditingEnabled();
  }

  /**
   * Force skips the isSystem() check; moving into a system folder uses it for content not yet
   * marked as system. Export failures are logged and not rethrown.
   */
  public static void maybeExportSystemRule(ServiceContext sc, Long ruleId, boolean force) {
    Rule exprRule = RuleRepository.getRuleById(ruleId);
    if (isSystemRulesEditingEnabled() && SYSTEM_APP_DIR.exists() && (force || exprRule.isSystem())) {
      LocalIdMap createdData = new LocalIdMap();

      // Only this one rule id is queued as content for the export.
      createdData.get(Type.CONTENT).add(ruleId);

      XmlFolderExportDriver exportDriver = new XmlFolderExportDriver(ServiceLocator.getServiceManager(), sc, SYSTEM_APP_DIR);
      exportDriver.getRemaining().addAll(createdData);

      try {
        exportDriver.runTransport();
      } catch (Exception e) {
        LOG.error("Failed to export system rule " + exprRule.getName() + " to bundled apps folder.", e);
      }
    }
  }

  /**
   * Failures are logged and rethrown unchecked, so the caller sees the move fail.
   */
  static void moveSystemRulesRoots(boolean enabled) {
    // When enabled, move the system rules root folders under the Rules root;
    // otherwise make them root folders again
    ContentService cs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
    Long rulesRoot = cs.getIdByUuid("SYSTEM_RULES_ROOT");
    Long sysHiddenRulesRoot = cs.getIdByUuid("SYSTEM_SYSRULES_INTERNAL_ROOT");
    Long sysRulesRoot = cs.getIdByUuid("SYSTEM_SYSRULES_DESIGNER_ROOT");

    try {
      if (enabled) {
        cs.move(sysHiddenRulesRoot, rulesRoot);
        cs.move(sysRulesRoot, rulesRoot);
      } else {
        cs.setAsRoot(sysHiddenRulesRoot);
        cs.setAsRoot(sysRulesRoot);
      }
    } catch(PrivilegeException | InvalidContentException | IllegalRecursionException e) {
      LOG.error("Failed to move system rules root", e);
      throw new RuntimeException(e);
    }
  }

  public static boolean isSystemRule(Content content) {
    // Only suiteapi Rule content counts, and only when the attribute is exactly Integer 1. A Long
    // 1 or the string "1" is not equal.
    if (content instanceof com.torneno.suiteapi.rules.Rule) {
      return Integer.valueOf(1).equals(content.getAttributes().get(SYSTEM_RULE_ATTRIBUTE_KEY));
    }

    return false;
  }

  public static void makeSystemRule(FreeformRule rule) {
    // The value autoboxes to Integer 1, which matches the check in isSystemRule.
    rule.getAttributes().put(SYSTEM_RULE_ATTRIBUTE_KEY, 1);
  }
}
