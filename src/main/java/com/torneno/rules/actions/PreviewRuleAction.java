/*
 * Shows a read-only preview of one rule. main loads the content named by the form, converts it
 * with the type service and the user's locale into a RuleFunction, and places it on the request
 * under "ruleFunction" for the success view.
 */
package com.torneno.rules.actions;

import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.rules.Rule;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PreviewRuleAction
extends BaseViewAction
{
  private static final String LOG_NAME = PreviewRuleAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);
  private static final String RULE_FUNCTION = "ruleFunction";

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    GenericContentForm gcf = (GenericContentForm) actionForm;

    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ContentService cs = ServiceLocator.getContentService(sc);
      // Content that is not a Rule fails this cast. That lands in the generic catch, so it is only
      // logged and the error view shows no message.
      Rule rule = (Rule) ContentActionUtils.getContent(request, cs, gcf);

      RuleFunction ruleFunction = RuleFunction.toRuleFunction(rule, ServiceLocator.getTypeService(sc), sc.getLocale());
      request.setAttribute(RULE_FUNCTION, ruleFunction);
      return mapping.findForward("success");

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
}
