/*
 * Buffers rule execution metrics and writes them in batches to a CDT repository, and also reads
 * them back for lists, queries and counts. recordExecution only enqueues into a BatchedProcessor,
 * which on a fixed delay passes a batch through ToUpserts into PersistMods and reports the outcome
 * to FutureCallbackHandler. Reads skip the buffer and go straight to the repository, which is
 * taken fresh from the supplier on every call. Each read request carries the time zone of the
 * current service context.
 */
package com.torneno.rules.xray;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.dl.query.GenericQuery;
import com.appian.dl.query.PagingInfo;
import com.appian.dl.query.Query;
import com.appian.dl.query.SortInfo;
import com.appian.dl.repo.Entity;
import com.appian.dl.repo.EntityImpl;
import com.appian.dl.repo.Mod;
import com.appian.dl.repo.Mods;
import com.appian.dl.repo.PersistRequest;
import com.appian.dl.repo.PersistResult;
import com.appian.dl.repo.PersistenceMetadata;
import com.appian.dl.repo.PersistenceMetadataImpl;
import com.appian.dl.repo.QueryRequest;
import com.appian.dl.repo.QueryResult;
import com.appian.dl.repo.WriteDurabilityLevel;
import com.appian.dl.repo.WriteVisibilityLevel;
import com.appian.dl.repo.cdt.CdtRepo;
import com.torneno.common.BatchedProcessor;
import com.torneno.common.collect.Collections3;
import com.torneno.common.query.internal.DataLayerQueryConverter;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class RuleExecutionXrayServiceImpl implements RuleExecutionXrayService, Closeable {
  private static final Logger LOG = Logger.getLogger(RuleExecutionXrayServiceImpl.class);

  /**
   * Single owner of the write path: it takes metrics from recordExecution and emits one
   * PersistResult per flushed batch.
   */
  private final BatchedProcessor<RuleExecutionMetric, PersistResult<TypedValue>> worker;
  private final Supplier<CdtRepo> repoSupplier;
  private final ServiceContextProvider serviceContextProvider;

  public RuleExecutionXrayServiceImpl(
      Supplier<CdtRepo> repoSupplier, RulesXrayInternalConfiguration config, ServiceContextProvider serviceContextProvider) {
    this.repoSupplier = checkNotNull(repoSupplier);
    // Guava's compose applies ToUpserts first and then PersistMods, so each batch of metrics
    // becomes upsert mods before reaching the repository.
    this.worker = new BatchedProcessor
        .Builder<>("Rule Performance Metrics", RuleExecutionMetric.class.getSimpleName(), Functions.compose(new PersistMods(this.repoSupplier), new ToUpserts()))
        .queueSizes(1000, 25000)
        .concurrentExecutes(1)
        .processWithFixedDelay(config.getFlushIntervalMs(), TimeUnit.MILLISECONDS)
        .onResults(new FutureCallbackHandler())
        .build();
    this.serviceContextProvider = checkNotNull(serviceContextProvider);
  }

  @VisibleForTesting
  BatchedProcessor<RuleExecutionMetric, PersistResult<TypedValue>> getBatchedProcessor() {
    return this.worker;
  }

  /**
   * Factory method to create an Entity for RuleExecutionMetric instances.
   * @param ttlMs The time to live in milliseconds.
   * @return An instance of Entity which will persist RuleExecutionMetric Datatype.
   */
  public static Entity<Datatype> getDatatypeEntity(long ttlMs) {
    // Records are keyed by the metric's id field, so upserting a metric with the same id replaces
    // the stored one. The TTL passed in controls when stored records are deleted.
    PersistenceMetadata md = PersistenceMetadataImpl
        .builder()
        .idPropertyName(RuleExecutionMetric.Field.id.toString())
        .ttlMsBeforeDeletion(ttlMs)
        .build();
    return new EntityImpl<Datatype>(RuleExecutionMetric.getDatatype(), md);
  }

  private CdtRepo getRepo() {
    return this.repoSupplier.get();
  }

  @Override
  public void recordExecution(RuleExecutionMetric info) {
    // Null is rejected here, before queueing, so a bad call fails in the caller rather than inside
    // a later batch. Returns as soon as the metric is queued, before anything is persisted.
    worker.add(checkNotNull(info));
  }

  @Override
  public List<RuleExecutionMetric> getRuleExecutions(int maxResults) {
    // Starts at offset 0 and sorts by timestamp descending, so maxResults of 50 yields the 50
    // newest executions.
    PagingInfo pagingInfo = new PagingInfo(0, maxResults, SortInfo.desc(RuleExecutionMetric.Field.timestamp.toString()));
    Query q = GenericQuery.builder().page(pagingInfo).build();
    QueryResult<TypedValue> result = this.getRepo().query(createQueryRequest(q));
    return Collections3.transformIntoNewArrayList(result.getResults(), RuleExecutionMetric.FromTypedValue.INSTANCE);
  }

  @Override
  public TypedValueDataSubset query(com.torneno.common.query.Query commonQuery) {
    Query<TypedValue> dlQuery = DataLayerQueryConverter.INSTANCE.apply(commonQuery);
    QueryResult<TypedValue> result = this.getRepo().query(createQueryRequest(dlQuery));

    List<TypedValue> results = result.getResults();
    // Only the first result's type is checked, on the basis that all results share one type. An
    // empty result skips conversion and yields empty results and ids.
    if (!results.isEmpty()) {
      TypedValue first = result.getResults().get(0);
      if (!AppianTypeLong.DICTIONARY.equals(first.getTypeRef().getId())) {
        // Non-dictionary results are rebuilt as RuleExecutionMetric and turned into dictionaries,
        // because DictionaryIdExtractor below reads each value as a map.
        results = Collections3.transformIntoNewArrayList(result.getResults(), new ToDictionary());
      }
    }

    // Extract IDs for the DataSubset
    List<TypedValue> ids = Collections3.transformIntoNewArrayList(results, new DictionaryIdExtractor());

    // The caller's paging info is echoed back, and the long total count is narrowed to int.
    return new TypedValueDataSubset(commonQuery.getPagingInfo(), (int)result.getTotalCount(), results, ids);
  }

  private QueryRequest<Datatype, TypedValue> createQueryRequest(Query<TypedValue> q) {
    // The time zone is read from the service context on each request, not cached at construction.
    return QueryRequest.request(RuleExecutionMetric.getDatatype(), q).timeZone(serviceContextProvider.get().getTimeZone()).build();
  }

  @Override
  public long getCount() {
    return this.getRepo().count();
  }

  @Override
  public void close() {
    worker.close();
  }

  private class FutureCallbackHandler implements FutureCallback<PersistResult<TypedValue>> {

    public void onSuccess(PersistResult<TypedValue> result) {
      // The guard skips building the message when debug logging is off.
      if (LOG.isDebugEnabled()) {
        // Any exception raised while reading the result's data is logged at debug level and not
        // thrown back into the processor.
        try {
          LOG.debug("Persisted " + result.getData().size() + " RuleExecutionMetric instances.");
        } catch (Exception e) {
          LOG.debug("Exception on getting the Future value.", e);
        }
      }
    }

    /**
     * Failed batches are only logged, so their metrics are not retried here.
     */
    public void onFailure(Throwable t) {
      LOG.error("Error persisting RuleExecutionMetric instances.", t);
    }
  }

  private static class PersistMods implements Function<List<Mod<Datatype, TypedValue, TypedValue>>, PersistResult<TypedValue>> {
    private final Supplier<CdtRepo> repoSupplier;

    PersistMods(Supplier<CdtRepo> repoSupplier) {
      this.repoSupplier = checkNotNull(repoSupplier);
    }

    @Override
    public PersistResult<TypedValue> apply(List<Mod<Datatype, TypedValue, TypedValue>> input) {
      PersistRequest<Datatype, TypedValue, TypedValue> q = PersistRequest.builder()
          .mods(input)
          .writeDurability(WriteDurabilityLevel.ONE)
          .writeVisibility(WriteVisibilityLevel.EVENTUAL_SEQUENTIAL)
          .build();
      // The repository is fetched from the supplier on each batch rather than held, matching the
      // read path.
      return repoSupplier.get().persist(q);
    }
  }

  private static class ToUpserts implements Function<List<RuleExecutionMetric>, List<Mod<Datatype, TypedValue, TypedValue>>> {
    @Override
    public List<Mod<Datatype, TypedValue, TypedValue>> apply(List<RuleExecutionMetric> input) {
      // One upsert per metric, in input order; an empty batch gives an empty mod list.
      List<Mod<Datatype, TypedValue, TypedValue>> tvs = Lists.newArrayListWithExpectedSize(input.size());
      for (RuleExecutionMetric metric : input) {
        tvs.add(Mods.upsert(metric.asTypedValue()));
      }
      return tvs;
    }
  }

  private static class DictionaryIdExtractor implements Function<TypedValue, TypedValue> {
    /**
     * Dictionary keys are string-typed values, so the lookup key wraps the id field name as a
     * STRING TypedValue.
     */
    private static final TypedValue KEY = new TypedValue(AppianTypeLong.STRING, RuleExecutionMetric.Field.id.toString());
    @Override
    public TypedValue apply(TypedValue input) {
      // Assumes the value is a map, as produced by the dictionary conversion in query. If the id
      // key is absent, Map.get returns null for that row.
      Map<TypedValue, TypedValue> values = (Map<TypedValue, TypedValue>)input.getValue();
      return values.get(KEY);
    }
  }

  private static class ToDictionary implements Function<TypedValue, TypedValue> {
    @Override
    public TypedValue apply(TypedValue input) {
      // Goes through RuleExecutionMetric, so only that type's fields reach the dictionary.
      return RuleExecutionMetric.fromTypedValue(input).asDictionaryTypedValue();
    }
  }
}
