// Stand-in for the personalization engine: its users and groups (the administrator in the
// administrator group, the designer in the SystemRole.DESIGNER group) and the cached credentials
// of each user. The web sign-in's realm file names the same two users.
package com.torneno.stubs.personalization;

import com.torneno.security.authz.SystemRole;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.Credentials;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.GroupService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users and groups, acting for the user of its service context.
 */
public class InMemoryGroupService implements GroupService {
  /** The id of the administrator group, whose members may do everything. */
  public static final Long ADMINISTRATOR_GROUP = Long.valueOf(1L);

  private static final Map<String, Set<Long>> GROUPS_BY_USER = new HashMap<String, Set<Long>>();
  private static final Map<String, Credentials> CREDENTIALS = new ConcurrentHashMap<String, Credentials>();

  static {
    GROUPS_BY_USER.put(ServiceLocator.getAdministratorServiceContext().getName(), Collections.singleton(ADMINISTRATOR_GROUP));
    GROUPS_BY_USER.put("designer", Collections.singleton(SystemRole.DESIGNER.getGroupId()));
  }

  private final ServiceContext sc;

  public InMemoryGroupService(ServiceContext sc) {
    this.sc = sc;
  }

  /** The ids of the groups the user belongs to; none for an unknown user. */
  public static Set<Long> getGroupIds(String username) {
    Set<Long> groups = username == null ? null : GROUPS_BY_USER.get(username);
    return groups == null ? Collections.<Long>emptySet() : groups;
  }

  @Override
  public Credentials getCachedCredentials() {
    return CREDENTIALS.computeIfAbsent(sc.getName(), n -> new Credentials());
  }
}
