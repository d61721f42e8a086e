package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;

/**
 * The content engine, acting for the user of the service context it was found with. Type masks
 * are sums of content types ({@link ContentConstants#TYPE_FOLDER}, {@link ContentConstants#TYPE_RULE}).
 * Uniqueness modes are the {@code UNIQUE_*} constants of {@link ContentConstants}.
 */
public interface ContentService {

  /** The content with this id, current version. */
  Content getContent(Long id) throws InvalidContentException, PrivilegeException;

  /** A version of the content: a number from 1, or VERSION_CURRENT / VERSION_ORIGINAL. */
  Content getVersion(Long id, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException;

  /**
   * One version of each content; a result code per id: 1 or more when returned, 0 when not
   * visible to the user (or not of the type mask), -1 when deleted.
   */
  ResultList getVersionsList(Long[] ids, Integer version, int typeMask) throws InvalidTypeMaskException, InvalidVersionException;

  /** The id of the content with this uuid, or null. */
  Long getIdByUuid(String uuid);

  /** The id of the content at a path of names joined by '/', below the root. */
  Long getIdByPath(Long root, String path) throws InvalidContentException;

  /** The parents of the content of the type mask, from the root down to the content itself. */
  Content[] getParentsFromRoot(Long id, int typeMask) throws InvalidContentException, InvalidTypeMaskException;

  /** Creates the content and returns its id. */
  Long create(Content content, int uniqueness)
      throws PrivilegeException, InvalidContentException, StorageLimitException, InsufficientNameUniquenessException;

  /** Stores the content as a new version of the content with its id. */
  void createVersion(Content content, int uniqueness)
      throws PrivilegeException, InvalidContentException, NotLockOwnerException, PendingApprovalException,
      ContentExpiredException, StorageLimitException, InsufficientNameUniquenessException;

  /** Changes the given fields ({@code COLUMN_*}) of the current version in place. */
  void updateFields(Content content, Integer[] columns, int uniqueness)
      throws PrivilegeException, InvalidContentException, InsufficientNameUniquenessException;

  void move(Long id, Long newParent) throws PrivilegeException, InvalidContentException, IllegalRecursionException;

  /** Makes the content a root: it has no parent any more. */
  void setAsRoot(Long id) throws PrivilegeException, InvalidContentException;

  /** Gives the content a system id, a name the platform finds it by. */
  void setSystemId(String systemId, Long id) throws PrivilegeException, InvalidContentException;

  /** Sets the display name of a content whose name is a ###KEY from the message bundle. */
  void localize(Content content);

  /** Imports the content, keeping uuids; returns the new ids in order. */
  Long[] importContent(Content[] contents, int uniqueness)
      throws PrivilegeException, InvalidContentException, InsufficientNameUniquenessException;

  /**
   * What importing the content would do, one code each: 0 new, 1 or 2 a name conflict, 3 a uuid
   * conflict, 4 no privilege, 5 replaces the content with the same uuid.
   */
  Integer[] importValidate(Content[] contents);

  /** The id of the administrator group. */
  Long getAdministratorGroup();

  /** The user's access level to the content of the type mask: 0 none, 1 view, 2 edit, 3 administer. */
  int getAccessLevel(Long id, int typeMask) throws InvalidContentException;

  ContentRoleSet getRoleSet(Long id) throws InvalidContentException;

  /** The role map, with the security vector; with inherited roles when asked. */
  ContentRoleMap getRoleMap(Long id, Boolean withInherited) throws InvalidContentException;

  void setRoleMap(Long id, ContentRoleMap roleMap, boolean applyToChildren) throws PrivilegeException, InvalidContentException;

  void setRoleMapForAllVersions(Long id, ContentRoleMap roleMap, Boolean applyToChildren)
      throws PrivilegeException, InvalidContentException;

  /** Who may create content in the folder. */
  RoleMap getRestrictionMap(Long id) throws PrivilegeException, InvalidContentException;

  void setRestrictionMap(Long id, RoleMap restrictionMap) throws PrivilegeException, InvalidContentException;
}
