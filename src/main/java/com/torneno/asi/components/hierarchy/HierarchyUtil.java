package com.torneno.asi.components.hierarchy;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * The content trees shown in the navigation are cached per session. After a change, the changed
 * folder is queued here, per content type, so that the next page rebuilds that part of the tree.
 */
public final class HierarchyUtil {

  /** Session attribute: content type to the ids of the folders whose tree is out of date. */
  private static final String STALE_HIERARCHIES = "staleContentHierarchies";

  private HierarchyUtil() {
  }

  /** Marks the folder's tree of the given content type as out of date. A null folder is ignored. */
  @SuppressWarnings("unchecked")
  public static void refreshContentHierarchies(HttpSession session, Long folderId, int contentType) {
    if (session == null || folderId == null) {
      return;
    }
    synchronized (session) {
      Map<Integer, Set<Long>> stale = (Map<Integer, Set<Long>>) session.getAttribute(STALE_HIERARCHIES);
      if (stale == null) {
        stale = new LinkedHashMap<Integer, Set<Long>>();
      }
      Set<Long> folders = stale.get(contentType);
      if (folders == null) {
        folders = new LinkedHashSet<Long>();
        stale.put(contentType, folders);
      }
      folders.add(folderId);
      session.setAttribute(STALE_HIERARCHIES, stale);
    }
  }
}
