/*
 * Integration tests of storing decision tables through a repository over the administrator's
 * content service. A Persisted wrapper holds a table: get returns the object to edit, and save
 * writes it, as a new content item after create and as a new version after repository.get. The
 * tests compare a reloaded table with the saved one, read versions back through the content
 * service, and check which PersistedException subclass save raises for a duplicate name, an
 * unknown id and a user without rights.
 */
package com.torneno.rules.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import com.torneno.common.query.FilterOperator;
import com.torneno.rules.dt.DecisionTable.ConditionDefinition;
import com.torneno.rules.dt.DecisionTable.PartialRule;
import com.torneno.rules.dt.DecisionTable.RuleInput;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.type.AppianTypeLong;

import org.junit.Test;

public class PersistedDecisionTableTest {
  private final ContentService admin = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
  private final DecisionTableRepository repository = new DecisionTableRepository(admin);

  /**
   * Passes only when save throws a PersistedException of exactly the expected class; fail's
   * AssertionError is not caught here, so a save that succeeds fails the test.
   */
  private static void assertRefused(Class<?> expected, Persisted<?> persisted) {
    try {
      persisted.save();
      fail(expected.getSimpleName());
    } catch (PersistedException e) {
      assertEquals(expected, e.getClass());
    }
  }

  @Test
  public void savesReloadsAndVersionsATable() throws Exception {
    Persisted<DecisionTable> created = repository.create();
    // dt is the object the wrapper holds, so the edits below are what save writes.
    DecisionTableImpl dt = (DecisionTableImpl) created.get();
    dt.setName("dtSaved");
    RuleInput amount = dt.getInputs().add("amount", AppianTypeLong.INTEGER);
    ConditionDefinition big = dt.getConditions().add(amount);
    ConditionDefinition region = dt.getConditions().add(dt.getInputs().add("region", AppianTypeLong.STRING));
    PartialRule row = dt.getPartialRules().add("high");
    row.setAlternative(big, FilterOperator.GREATER_THAN, 100L);
    row.setAlternative(region, FilterOperator.EQUALS, "north");
    dt.getPartialRules().add("low").setAlternative(big, FilterOperator.LESS_THAN, 5L);
    dt.setDefaultResultType(AppianTypeLong.STRING);
    dt.setDefaultResultValue("none");
    // The first save assigns the id that the reads below use.
    created.save();

    Persisted<DecisionTable> read = repository.get(dt.getId());
    DecisionTableImpl loaded = (DecisionTableImpl) read.get();
    // Each get reads a new object rather than returning the one read before.
    assertNotSame(loaded, repository.get(dt.getId()).get());
    // The saved and reloaded element lists are compared with equals, element by element.
    assertEquals(dt.getInputs().getElements(), loaded.getInputs().getElements());
    assertEquals(dt.getConditions().getElements(), loaded.getConditions().getElements());
    assertEquals(dt.getPartialRules().getElements(), loaded.getPartialRules().getElements());
    assertEquals(dt.getDefaultResult(), loaded.getDefaultResult());
    ConditionDefinition loadedBig = loaded.getConditions().iterator().next();
    // The first condition after reload is big, and the first row still has 100 for it.
    assertEquals(100L, loaded.getPartialRules().iterator().next().getAlternative(loadedBig).getValue());
    // A condition added after the reload is a new one: its alternative leaves the first one's alone.
    PartialRule loadedRow = loaded.getPartialRules().iterator().next();
    loadedRow.setAlternative(loaded.getConditions().add(loadedBig.getInput()), FilterOperator.LESS_THAN, 500L);
    assertEquals(100L, loadedRow.getAlternative(loadedBig).getValue());

    loaded.setDefaultResultValue("other");
    // Saving the reloaded wrapper adds version 2 of the same item: the current version has "other"
    // and the original keeps "none".
    read.save();
    assertEquals(2, admin.getVersion(dt.getId(), 2).getVersionId().intValue());
    assertEquals("other", ((DecisionTable) admin.getVersion(dt.getId(), ContentConstants.VERSION_CURRENT)).getDefaultResultValue());
    assertEquals("none", ((DecisionTable) admin.getVersion(dt.getId(), ContentConstants.VERSION_ORIGINAL)).getDefaultResultValue());
  }

  @Test
  public void reportsADuplicateNameAMissingTableAndAMissingRight() throws Exception {
    Persisted<DecisionTable> first = repository.create();
    first.get().setName("dtTwice");
    ((DecisionTableImpl) first.get()).setParent(ContentConstants.KNOWLEDGE_ROOT);
    first.save();
    Persisted<DecisionTable> second = repository.create();
    second.get().setName("DTTWICE");
    // Never saved, so id -7 names no content and save reports it as not found.
    DecisionTableImpl missing = new DecisionTableImpl();
    missing.setId(-7L);
    ContentService designer = ServiceLocator.getContentService(new ServiceContext("designer", null, null));
    // "DTTWICE" differs from "dtTwice" only in case and is still refused, so the name check
    // ignores case.
    assertRefused(NameUniquenessException.class, second);
    assertRefused(PersistedNotFoundException.class, new PersistedDecisionTable(missing, admin));
    // The designer's repository can read the table but is refused when saving it.
    assertRefused(AccessForbiddenException.class, new DecisionTableRepository(designer).get(((DecisionTableImpl) first.get()).getId()));
    try {
      // get fails straight away for an unknown id, and the exception carries the id that was asked
      // for.
      repository.get(-7L);
      fail();
    } catch (RepositoryException e) {
      assertEquals(Long.valueOf(-7L), e.getId());
    }
  }
}
