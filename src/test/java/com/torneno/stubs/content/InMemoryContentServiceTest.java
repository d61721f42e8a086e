package com.torneno.stubs.content;

import static com.torneno.suiteapi.content.ContentConstants.KNOWLEDGE_ROOT;
import static com.torneno.suiteapi.content.ContentConstants.UNIQUE_FOR_PARENT;
import static com.torneno.suiteapi.content.ContentConstants.UNIQUE_FOR_TYPE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torneno.security.authz.SystemRole;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.RulesFolder;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The rights and name rules of the content engine stand-in that the actions rely on. */
public class InMemoryContentServiceTest {
  private final ContentService admin = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
  private final ContentService designer = ServiceLocator.getContentService(new ServiceContext("designer", null, null));

  private static Long create(ContentService cs, Content content, String name, Long parent, int uniqueness) throws Exception {
    content.setName(name);
    content.setParent(parent);
    return cs.create(content, uniqueness);
  }

  private static void assertRefused(String exception, Callable<?> call) {
    try {
      call.call();
      fail(exception);
    } catch (Exception e) {
      assertEquals(exception, e.getClass().getSimpleName());
    }
  }

  @Test
  public void rightsFollowRoleMapsAndNamesAreUnique() throws Exception {
    Long folder = create(admin, new RulesFolder(), "csFolder", KNOWLEDGE_ROOT, UNIQUE_FOR_PARENT);
    Long hidden = create(admin, new RulesFolder(), "csHidden", KNOWLEDGE_ROOT, UNIQUE_FOR_PARENT);
    admin.setRoleMap(hidden, new ContentRoleMap(), false);
    Long hiddenValue = create(admin, new Constant(), "csHiddenValue", hidden, UNIQUE_FOR_TYPE);
    ContentRoleMap roles = admin.getRoleMap(folder, Boolean.FALSE);
    roles.setActorsInRole("authors", "groups", new Long[] {SystemRole.DESIGNER.getGroupId()});
    admin.setRoleMap(folder, roles, false);
    Long value = create(designer, new Constant(), "csValue", folder, UNIQUE_FOR_TYPE);
    assertArrayEquals(new Integer[] {1, 0, -1}, designer.getVersionsList(new Long[] {value, hiddenValue, -3L},
        ContentConstants.VERSION_CURRENT, ContentConstants.TYPE_RULE).getResultCodes());
    Long child = create(admin, new RulesFolder(), "csChild", folder, UNIQUE_FOR_PARENT);
    assertEquals(child, admin.getIdByPath(KNOWLEDGE_ROOT, "csFolder/csChild"));
    assertEquals("csFolder", admin.getParentsFromRoot(child, ContentConstants.TYPE_FOLDER)[1].getName());

    assertRefused("PrivilegeException", () -> create(designer, new Constant(), "csElsewhere", hidden, UNIQUE_FOR_TYPE));
    assertRefused("InsufficientNameUniquenessException", () -> create(admin, new Constant(), "CSVALUE", folder, UNIQUE_FOR_TYPE));
    assertRefused("InsufficientNameUniquenessException", () -> create(admin, new RulesFolder(), "CSCHILD", folder, UNIQUE_FOR_PARENT));
    assertRefused("IllegalRecursionException", () -> {
      admin.move(folder, child);
      return null;
    });
  }
}
