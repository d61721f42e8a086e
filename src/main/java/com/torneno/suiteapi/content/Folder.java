package com.torneno.suiteapi.content;

/**
 * A folder: content of type {@link ContentConstants#TYPE_FOLDER}.
 */
public class Folder extends Content {
  private static final long serialVersionUID = 1L;

  protected Folder(int subtype) {
    super(ContentConstants.TYPE_FOLDER, subtype);
  }
}
