/*
 * Opens the rules area. main puts the configured rules root folder id on the request as "id",
 * marks "rules" as the active nav section and forwards to success.
 */
package com.torneno.rules.actions;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.rules.RulesConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PopulateRulesRootAction extends BaseViewAction
{
  /**
   * Publishes the rules root folder id on the request and selects the rules nav section.
   */
  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    RulesConfig rulesConfigObj = ConfigObjectRepository.getConfigObject(RulesConfig.class);
    request.setAttribute("id",rulesConfigObj.getRulesRootId());
    ContentActionUtils.setNavSection(request,"rules");
    // Usage is recorded only when the servlet path contains /rules/GetRulesRoot, so other mappings
    // to this action load the root without counting a visit.
    if(request.getServletPath()!=null && request.getServletPath().contains("/rules/GetRulesRoot")) {
        ProductMetricsAggregatedDataCollector.recordData("designer.env.rulesTab");
    }
    return mapping.findForward("success");
  }
}
