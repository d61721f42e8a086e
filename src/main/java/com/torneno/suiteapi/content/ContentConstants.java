package com.torneno.suiteapi.content;

/**
 * Constants of the content engine.
 */
public interface ContentConstants {
  /** Content types; a type is also a bit in a type mask. */
  int TYPE_FOLDER = 2;
  int TYPE_RULE = 32;

  /** Subtypes of {@link #TYPE_RULE}. */
  int SUBTYPE_RULE_CONSTANT = 0;
  int SUBTYPE_RULE_FREEFORM = 1;

  /** Subtypes of {@link #TYPE_FOLDER}. */
  int SUBTYPE_FOLDER_KNOWLEDGE = 1;
  int SUBTYPE_FOLDER_RULES = 2;

  /** The id of the root folder that holds the knowledge folders. */
  Long KNOWLEDGE_ROOT = Long.valueOf(1L);

  /** Version numbers start at 1; these two ask for the latest and the first version. */
  Integer VERSION_CURRENT = Integer.valueOf(0);
  Integer VERSION_ORIGINAL = Integer.valueOf(-1);

  /** Where a name must be unique when content is created or changed. */
  int UNIQUE_NONE = 0;
  int UNIQUE_FOR_TYPE = 1;
  int UNIQUE_FOR_PARENT = 2;
  int UNIQUE_FOR_TYPE_AND_SUBTYPE_LATEST_VERSION = 3;

  /** Fields that updateFields changes. */
  int COLUMN_NAME = 1;
  int COLUMN_DESCRIPTION = 2;
}
