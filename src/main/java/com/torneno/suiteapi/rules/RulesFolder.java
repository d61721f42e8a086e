/*
 * A folder of rules: the one public constructor passes the rules subtype to Folder, so each
 * instance is a rules folder.
 */
package com.torneno.suiteapi.rules;

import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.Folder;

/**
 * A folder of rules.
 */
public class RulesFolder extends Folder {
  private static final long serialVersionUID = 1L;

  public RulesFolder() {
    super(ContentConstants.SUBTYPE_FOLDER_RULES);
  }
}
