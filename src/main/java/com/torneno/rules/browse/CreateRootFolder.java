/*
 * Folder-creation action that always places a knowledge folder under the configured rules root,
 * whatever the request holds.
 */
package com.torneno.rules.browse;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.km.browse.CreateFolder;
import com.torneno.rules.RulesConfig;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;

import javax.servlet.http.HttpServletRequest;

public class CreateRootFolder extends CreateFolder {

  @Override
  protected Long getId(HttpServletRequest request) {
    // The parent id is read fresh from the rules configuration on each call.
    RulesConfig rc = ConfigObjectRepository.getConfigObject(RulesConfig.class);
    return rc.getRulesRootId();
  }
  
  @Override
  protected String getType(HttpServletRequest request) {
    return KnowledgeFolder.class.getName();
  }
}
