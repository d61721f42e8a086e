/*
 * Routes requests for freeform rules to the right page. With no id, main builds a new
 * FreeformRule, exposes its type cache map, marks it as new and forwards to the add page. With an
 * id, it requires view rights and rejects system rules unless system rule editing is enabled. It
 * then forwards to the interface or expression editor according to the rule's preferredEditor
 * attribute. Privilege and missing-content failures add a message and use the error forward.
 */
package com.torneno.rules.actions;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.ExtendedContentService;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.rules.RulesConfig;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleSet;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.process.AppianTypeCache;
import com.torneno.suiteapi.rules.FreeformRule;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFreeformRuleAction extends BaseViewAction {
  private static final String LOG_NAME = GetFreeformRuleAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  // Forwards
  private static final String FORWARD_ADD = "add";
  private static final String FORWARD_INTERFACE = "interface";
  private static final String FORWARD_EXPRESSION = "expression";

  // Jsp parameters
  private static final String RULE = "rule";
  private static final String APPIAN_TYPE_CACHE = "appianTypeCache";
  private static final String PARENT_ID = "parentId";
  private static final String IS_NEW = "isNew";

  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    GenericContentForm gcf = (GenericContentForm) form;
    String ruleForward;
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      // The service is looked up by name. The cast fails if what is registered under that name is
      // not an ExtendedContentService.
      ExtendedContentService cs = (ExtendedContentService) ServiceLocator.getService(sc, "extended-content-service");
      Long id = ContentActionUtils.getId(request, gcf);

      if (id == null) {

        FreeformRule ffr = new FreeformRule();
        // Use the requesting folder as parent if the user can edit it
        Long folderId = ContentActionUtils.getParent(request, gcf);

        try {

          RulesConfig rc = ConfigObjectRepository.getConfigObject(RulesConfig.class);
          Long rulesRoot = rc.getRulesRootId();
          // The folder becomes the parent only if one was given, it is not the rules root, and the
          // user can edit it. Any exception here leaves the rule without a parent.
          if (folderId != null && !rulesRoot.equals(folderId)) {
            ContentRoleSet folderRoles = cs.getRoleSet(folderId);
            if (folderRoles.getCanEdit()) {
              ffr.setParent(folderId);
            }
          }
        } catch (Exception e) {
        }
        // The cache collects the types the new rule uses. After populate, its full map is exposed
        // to the add page.
        AppianTypeCache cache = new AppianTypeCache();

        ffr.fillInAppianTypes(cache);
        cache.populate(sc);
        request.setAttribute(APPIAN_TYPE_CACHE, cache.getFullMap());

        request.setAttribute(RULE, ffr);

        request.setAttribute(IS_NEW, Boolean.TRUE);

        return mapping.findForward(FORWARD_ADD);

      }
      // already existing rule
      ContentRoleSet ruleRoles = cs.getRoleSet(id);

      // Only view rights are checked here. The editor pages receive the parent and the opaque id
      // rather than the rule object.
      if (ruleRoles.getCanView()) {
        Content rule = ContentActionUtils.getContent(request, cs, id);

        // When system rule editing is off, a system rule gets the same permissions error as a user
        // without view rights.
        if ((!SystemRulesHelper.isSystemRulesEditingEnabled()) && SystemRulesHelper.isSystemRule(rule)) {
          addError(request, new ActionError("error.view.rule.permissions"));
          return mapping.findForward("error");
        }
        request.setAttribute(PARENT_ID, rule.getParent());
        // The cast expects the content with this id to be a FreeformRule. Any other type throws
        // ClassCastException, which the general handler logs before forwarding to error.
        request.setAttribute("opaqueId", ((FreeformRule) rule).getOpaqueId());
        ruleForward = isInterface(rule) ? FORWARD_INTERFACE : FORWARD_EXPRESSION;
        return mapping.findForward(ruleForward);
      }
      addError(request, new ActionError("error.view.rule.permissions"));
      return mapping.findForward("error");
    } catch (PrivilegeException pe) {
      addError(request, new ActionError("error.view.rule.permissions"));
      LOG.error(pe, pe);
    } catch (InvalidContentException ice) {
      addError(request, new ActionError("error.view.rule.noexist"));
      LOG.error(ice, ice);
    } catch (Exception e) {
      LOG.error(e, e);
    }
    return mapping.findForward("error");
  }

  private static boolean isInterface(Content rule) {
    // A missing attribute map, or a preferredEditor that is absent or not exactly "interface",
    // selects the expression editor.
    if (rule.getAttributes() == null)
      return false;
    Object preferredEditor = rule.getAttributes().get("preferredEditor");
    return (preferredEditor != null && preferredEditor.equals(FORWARD_INTERFACE));
  }

}
