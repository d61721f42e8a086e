/*
 * Publishes the rules root folder id from the RulesConfig object as the web attribute "rulesRoot"
 * when this web config finishes.
 */
package com.torneno.rules;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.config.WebConfigObject;
import com.torneno.suiteapi.content.ContentConstants;

public class RulesWebConfig extends WebConfigObject implements ContentConstants {

  @Override
  public void finish() throws Exception {
     
    RulesConfig rulesConfig =
      ConfigObjectRepository.getConfigObject(RulesConfig.class);
    
    // This may run a lookup by UUID if RulesConfig has not stored an id yet.
    Long rulesRootId = rulesConfig.getRulesRootId();
    setAttribute("rulesRoot", rulesRootId);
  }
}
