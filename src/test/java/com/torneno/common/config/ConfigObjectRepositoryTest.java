/*
 * Checks that loading all config objects a second time leaves the rules folders as the first load
 * made them. After the first load it records the three system folder ids and the total folder
 * count, then loads again and expects the same count, the same ids and the rules root stored on
 * the servlet context. It then checks, as the designer, what that user may view and edit in each
 * folder.
 */
package com.torneno.common.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.content.ExtendedContentService;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.Test;

public class ConfigObjectRepositoryTest {

  private static Long[] folders(ExtendedContentService cs) {
    return new Long[] {cs.getIdByUuid("SYSTEM_RULES_ROOT"), cs.getIdByUuid("SYSTEM_SYSRULES_DESIGNER_ROOT"),
        cs.getIdByUuid("SYSTEM_SYSRULES_INTERNAL_ROOT")};
  }

  @Test
  public void startingTwiceCreatesTheRulesFoldersOnce() throws Exception {
    // The context comes from a bare Jetty ContextHandler and is handed to WebConfigObject before
    // any load, because the load is expected to store "rulesRoot" on it, as checked below.
    ServletContext context = new ContextHandler().getServletContext();
    WebConfigObject.setServletContext(context);
    ExtendedContentService cs = (ExtendedContentService) ServiceLocator.getService(
        ServiceLocator.getAdministratorServiceContext(), "extended-content-service");

    ConfigObjectRepository.loadAll();
    Long[] folders = folders(cs);
    // Counting every folder, not only the three looked up by uuid, also catches a second load that
    // makes an extra folder under another uuid.
    int count = cs.getIdsByType(ContentConstants.TYPE_FOLDER).length;
    ConfigObjectRepository.loadAll();

    assertEquals(count, cs.getIdsByType(ContentConstants.TYPE_FOLDER).length);
    assertArrayEquals(folders, folders(cs));
    assertEquals(folders[0], context.getAttribute("rulesRoot"));

    // Everyone reads the rules root; designers read only the designer folder, and edit neither.
    ContentService designer = ServiceLocator.getContentService(new ServiceContext("designer", null, null));
    assertEquals("Rules", designer.getContent(folders[0]).getDisplayName());
    assertTrue(designer.getRoleSet(folders[1]).getCanView());
    assertFalse(designer.getRoleSet(folders[1]).getCanEdit());
    assertFalse(designer.getRoleSet(folders[2]).getCanView());
  }
}
