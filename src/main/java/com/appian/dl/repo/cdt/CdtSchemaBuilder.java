/*
 * Wraps the list of entities that a repo's ensureSchema works through. The only factory, schema(),
 * makes a one-entity immutable list.
 */
package com.appian.dl.repo.cdt;

import com.appian.dl.repo.Entity;
import com.torneno.suiteapi.type.Datatype;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The entities a repo must hold.
 */
public final class CdtSchemaBuilder {
  private final List<Entity<Datatype>> entities;

  private CdtSchemaBuilder(List<Entity<Datatype>> entities) {
    this.entities = entities;
  }

  public static CdtSchemaBuilder schema(Entity<Datatype> entity) {
    // ImmutableList.of throws NullPointerException for a null entity.
    return new CdtSchemaBuilder(ImmutableList.of(entity));
  }

  public List<Entity<Datatype>> getEntities() {
    return entities;
  }
}
