/*
 * Imports the rules and folders staged in the session by an earlier step. main takes the content
 * list, the overwritten function names and a map from folder path to id out of the session. It
 * then works in passes. Each pass resolves missing parents by parent name through the map, imports
 * every item that now has a parent, and adds the new folders' paths to the map. That lets their
 * children be placed in the next pass. The loop ends when the list is empty, when a pass places
 * nothing, or when an import fails. On success it adds a message and refreshes the rule hierarchy
 * for the form's folder.
 */
package com.torneno.rules.actions;

import com.torneno.asi.components.common.Decorators;
import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.rules.forms.ImportRuleForm;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.FreeformRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ImportRulesAction extends BaseViewAction {
  private static final String OVERWRITTEN_FUNCTIONS_JOIN_DELIM = ", ";

  private static final Logger LOG = Logger.getLogger(ImportRulesAction.class.getName());

  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    HttpSession session = request.getSession();
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    ArrayList contentList = (ArrayList) session.getAttribute("importRules");
    ArrayList overwrittenFunctions = (ArrayList) session.getAttribute("overwrittenFunctions");
    HashMap folderIdMap = (HashMap) session.getAttribute("importRuleFolderIdMap");
    // The staged data is removed right after it is read, so only one request ever imports it.
    session.removeAttribute("importRules");
    session.removeAttribute("importRuleFolderIdMap");
    session.removeAttribute("overwrittenFunctions");
    // A repeated request (a refresh or a double submit) finds nothing staged and imports nothing.
    if (contentList == null) {
      contentList = new ArrayList();
    }

    // Recorded before the loop empties the list, so the final message knows whether anything was
    // staged.
    boolean imported = contentList.size() > 0;
    while (contentList.size() > 0) {
      ArrayList folderList = new ArrayList();
      ArrayList ruleList = new ArrayList();

      Iterator iter = contentList.iterator();
      while (iter.hasNext()) {
        Content c = (Content) iter.next();

        // if content doesn't have a parent, and it is in a folder, we need to set the parent id
        if (c.getParent() == null) {
          // The map is keyed by folder path. An id of -1 is treated like a missing entry, so the
          // item stays unplaced.
          Long parentId = (Long) folderIdMap.get(c.getParentName());
          if (parentId != null && parentId.intValue() != -1) {
            c.setParent(parentId);
          }
        }

        // Items still without a parent stay in contentList for a later pass, after their folder
        // has been imported and added to the map.
        if (c.getParent() != null) {
          if (c.getType().intValue() == ContentConstants.TYPE_FOLDER) {
            folderList.add(c);
          } else {
            ruleList.add(c);
          }
        }
      }

      // Items are removed after the scan rather than during it, which avoids
      // ConcurrentModificationException on contentList.
      Iterator folderIter = folderList.iterator();
      while (folderIter.hasNext()) {
        contentList.remove(folderIter.next());
      }

      Iterator ruleIter = ruleList.iterator();
      while (ruleIter.hasNext()) {
        contentList.remove(ruleIter.next());
      }
      // Nothing placed in this pass: the items left can never be placed, so the import stops.
      if (folderList.isEmpty() && ruleList.isEmpty()) {
        addError(request, new ActionError("error.import.rule.general"));
        return mapping.findForward("error");
      }

      try {
        Content[] importFolders = (Content[]) folderList.toArray(new Content[0]);
        Content[] importRules = (Content[]) ruleList.toArray(new Content[0]);

        // Rules of a pass are imported before its folders. Each FreeformRule may first be made a
        // system rule, depending on its parent.
        if (importRules.length > 0) {
          for (Content rule : importRules) {
            if (rule instanceof FreeformRule) {
              SystemRulesHelper.maybeCreateRuleAsSystemRule((FreeformRule) rule, rule.getParent(), cs);
            }
          }
          cs.importContent(importRules, ContentConstants.UNIQUE_FOR_TYPE);
        }

        if (importFolders.length > 0) {
          Long[] newIds = cs.importContent(importFolders, ContentConstants.UNIQUE_FOR_PARENT);
          // newIds are read in the same order as importFolders. The key is the parent path plus
          // "/" plus the name, or just the name at top level. Parent "A" and name "B" give "A/B",
          // which matches the parent names of B's children.
          for (int i = 0; i < importFolders.length; i++) {
            Content c = importFolders[i];
            String parentName = c.getParentName();
            if (parentName.length() > 0) {
              parentName += "/";
            }
            folderIdMap.put(parentName + c.getName(), newIds[i]);
          }
        }
      } catch (Exception e) {
        // Any failure in a pass logs the exception and ends the import with the general error,
        // leaving later passes unrun.
        LOG.error(e, e);
        addError(request, new ActionError("error.import.rule.general"));
        return mapping.findForward("error");
      }
    }
    // Overwritten function names are listed, joined with ", ", only when something was actually
    // imported.
    if (imported && overwrittenFunctions.size() > 0) {
      String funcs = StringUtils.join(overwrittenFunctions, OVERWRITTEN_FUNCTIONS_JOIN_DELIM);
      addMessage(request, new ActionMessage("success.import.rules.overwrittenFunctions", funcs));
    } else {
      addMessage(request, new ActionMessage("success.import.rules"));
    }

    // Refresh the Environment Contents now that the objects have been imported.
    Long ruleFolderId = ((ImportRuleForm) form).getFolderId();
    // The form's folder id is set as both folderId and id so the environment content view reloads
    // that folder.
    request.setAttribute("folderId", ruleFolderId);
    request.setAttribute("id", ruleFolderId);
    Decorators.setBackgroundTarget(request, "environmentContent");
    HierarchyUtil.refreshContentHierarchies(session, ((ImportRuleForm) form).getFolderId(), ContentConstants.TYPE_RULE);
    return mapping.findForward("success");
  }
}
