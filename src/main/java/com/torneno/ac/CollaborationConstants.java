package com.torneno.ac;

public final class CollaborationConstants {
  /** The shortest name a document or folder may have. */
  public static final int MINIMUM_DOCUMENT_NAME_LENGTH = 1;

  private CollaborationConstants() {
  }
}
