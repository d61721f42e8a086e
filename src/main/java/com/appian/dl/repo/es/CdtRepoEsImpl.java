/*
 * Stores record TypedValues as documents in one search-server index and reads them back.
 * ensureSchema must run first for each type: it puts the type's mapping with its TTL and registers
 * the entity in the map keyed by type id. persist and query look the entity up in that map and
 * throw IllegalStateException for an unregistered type. persist turns each value's field array
 * into a name-to-value map in the type's property order, and query unwraps filter values, runs the
 * search and rebuilds arrays in that same order.
 */
package com.appian.dl.repo.es;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.dl.query.Filter;
import com.appian.dl.query.GenericQuery;
import com.appian.dl.query.Query;
import com.appian.dl.repo.Entity;
import com.appian.dl.repo.Mod;
import com.appian.dl.repo.PersistRequest;
import com.appian.dl.repo.PersistResult;
import com.appian.dl.repo.QueryRequest;
import com.appian.dl.repo.QueryResult;
import com.appian.dl.repo.cdt.CdtRepo;
import com.appian.dl.repo.cdt.CdtSchemaBuilder;
import com.appian.es.client.ClientManager;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A repo kept in one index of the search server. Each entity's type is a type of the index; a
 * record value (an array in the order of the type's properties) is a document keyed by property
 * name, whose id is the value of the entity's id property.
 */
public class CdtRepoEsImpl implements CdtRepo {
  private final String indexKey;
  private final int numShards;
  private final ClientManager clientManager;
  /**
   * Filled by ensureSchema and read by persist and query. ConcurrentHashMap lets registration and
   * lookups run at the same time, and a later entity with the same type id replaces the earlier
   * one.
   */
  private final Map<Long, Entity<Datatype>> entities = new ConcurrentHashMap<Long, Entity<Datatype>>();

  public CdtRepoEsImpl(String indexKey, int numShards, ClientManager clientManager) {
    this.indexKey = checkNotNull(indexKey);
    this.numShards = numShards;
    this.clientManager = checkNotNull(clientManager);
  }

  @Override
  public void ensureSchema(CdtSchemaBuilder schema) {
    for (Entity<Datatype> entity : schema.getEntities()) {
      // The mapping is named by the type's local name only, so two types whose qualified names
      // share a local part use the same mapping.
      clientManager.getClient().putMapping(indexKey, numShards, typeName(entity.getType()),
          entity.getPersistenceMetadata().getTtlMsBeforeDeletion());
      entities.put(entity.getType().getId(), entity);
    }
  }

  @Override
  public PersistResult<TypedValue> persist(PersistRequest<Datatype, TypedValue, TypedValue> request) {
    List<TypedValue> stored = new ArrayList<TypedValue>();
    for (Mod<Datatype, TypedValue, TypedValue> mod : request.getMods()) {
      TypedValue value = mod.getValue();
      Entity<Datatype> entity = entity(value.getInstanceType());
      NamedTypedValue[] props = entity.getType().getInstanceProperties();
      // The payload must be an Object[] with at least one slot per property; element i is stored
      // under property i's name. For example, properties [id, name] and value [7, "a"] give {id=7,
      // name=a}.
      Object[] fields = (Object[]) value.getValue();
      Map<String, Object> source = new HashMap<String, Object>();
      for (int i = 0; i < props.length; i++) {
        source.put(props[i].getName(), fields[i]);
      }
      // The document id is the id property's value as a string, for example "7" for 7. A missing
      // or null id throws before this mod is written, but earlier mods in the request are already
      // indexed.
      Object id = checkNotNull(source.get(entity.getPersistenceMetadata().getIdPropertyName()), "No id in %s", value);
      clientManager.getClient().index(indexKey, typeName(entity.getType()), id.toString(), source);
      // The result lists the values as they were given, not as read back from the index.
      stored.add(value);
    }
    return new PersistResult<TypedValue>(stored);
  }

  @Override
  public QueryResult<TypedValue> query(QueryRequest<Datatype, TypedValue> request) {
    // The lookup goes by type id only, so the search and the rebuilt results use the registered
    // Datatype, not the one in the request.
    Datatype type = entity(request.getType().getId()).getType();
    List<Filter<Object>> filters = new ArrayList<Filter<Object>>();
    for (Filter<TypedValue> f : request.getQuery().getFilters()) {
      // Each filter's TypedValue is replaced by its inner value; a null value, as for an operator
      // without an argument, stays null.
      filters.add(new Filter<Object>(f.getPath(), f.getOperator(), f.getValue() == null ? null : f.getValue().getValue()));
    }
    // Paging and sort are passed through unchanged, including a null paging.
    Query<Object> query = GenericQuery.<Object>builder().filters(filters).page(request.getQuery().getPagingInfo()).build();
    QueryResult<Map<String, Object>> found = clientManager.getClient().search(indexKey, typeName(type), query);

    NamedTypedValue[] props = type.getInstanceProperties();
    List<TypedValue> results = new ArrayList<TypedValue>(found.getResults().size());
    for (Map<String, Object> source : found.getResults()) {
      Object[] fields = new Object[props.length];
      for (int i = 0; i < props.length; i++) {
        // A property absent from the document becomes null in its slot.
        fields[i] = source.get(props[i].getName());
      }
      results.add(new TypedValue(type.getId(), fields));
    }
    // The total count comes from the search, so it can exceed the number of results on this page.
    return new QueryResult<TypedValue>(results, found.getTotalCount());
  }

  @Override
  public long count() {
    return clientManager.getClient().count(indexKey);
  }

  private Entity<Datatype> entity(Long typeId) {
    Entity<Datatype> entity = entities.get(typeId);
    if (entity == null) {
      throw new IllegalStateException("Type " + typeId + " has no entity in the schema of " + indexKey);
    }
    return entity;
  }

  /**
   * Only the local part of the qualified name is used; the namespace is dropped.
   */
  private static String typeName(Datatype type) {
    return type.getQualifiedName().getLocalPart();
  }
}
