/*
 * A folder of the knowledge subtype: the no-argument constructor always passes that subtype to
 * Folder, which fixes the folder type.
 */
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.Folder;

public class KnowledgeFolder extends Folder {
  private static final long serialVersionUID = 1L;

  public KnowledgeFolder() {
    super(ContentConstants.SUBTYPE_FOLDER_KNOWLEDGE);
  }
}
