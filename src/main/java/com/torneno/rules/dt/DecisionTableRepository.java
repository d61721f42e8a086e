/*
 * Creates new decision tables and loads the current version of stored ones by id through the
 * ContentService, wrapping each in a PersistedDecisionTable bound to the same service.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

public class DecisionTableRepository implements Repository<DecisionTable> {
    private final ContentService cs;

    public DecisionTableRepository(ContentService cs) {
        this.cs = cs;
    }

    @Override
    public Persisted<DecisionTable> create() {
        DecisionTableImpl dt = new DecisionTableImpl();
        return new PersistedDecisionTable(dt, cs);
    }

    @Override
    public Persisted<DecisionTable> get(Long id) throws RepositoryException {
        try {
            return new PersistedDecisionTable((DecisionTableImpl) cs.getVersion(id,
                ContentConstants.VERSION_CURRENT), cs);
        } catch (Exception e) {
            throw new RepositoryException(id, e);
        }
    }
}
