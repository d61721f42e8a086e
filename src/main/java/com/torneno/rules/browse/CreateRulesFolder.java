/*
 * POST-only folder-creation action that makes rules folders under the node named by the rootNodeId
 * request parameter, or else under the configured rules root.
 */
package com.torneno.rules.browse;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.km.browse.CreateFolder;
import com.torneno.rules.RulesConfig;
import com.torneno.suiteapi.rules.RulesFolder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class CreateRulesFolder extends CreateFolder {

  @Override
  protected Long getId(HttpServletRequest request) {
    String rootNodeId = request.getParameter("rootNodeId");
    // A missing or non-numeric parameter falls back to the configured root; for example, "42"
    // gives parent 42, while an absent parameter gives the root id.
    if (!NumberUtils.isNumber(rootNodeId)) {
      RulesConfig rc = ConfigObjectRepository.getConfigObject(RulesConfig.class);
      return rc.getRulesRootId();
    }
    return new Long(rootNodeId);
  }
  
  @Override
  protected Class getFolderClass() {
    return RulesFolder.class;
  }
}
