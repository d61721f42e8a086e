/*
 * Runs query rules against a configured data store and returns one page of typed results. Each
 * public invoke first checks that the primary data source is configured, then builds InvokeArgs
 * and InvokeContext. InvokeArgs splits a trailing PagingInfo off the arguments and binds the rest
 * to rule inputs by position; InvokeContext resolves the entity, its store config and its
 * datatype. doInvoke opens the store and runs the parameters from createQueryInvocationParameters
 * inside a transaction. It then reports the caller's 1-based paging back and closes the store in a
 * finally block.
 */
package com.torneno.rules.query;

import com.torneno.common.query.Criteria;
import com.torneno.common.query.TypedValueQuery;
import com.torneno.common.xml.JaxbConversionException;
import com.torneno.common.xml.JaxbConverter;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.services.ServiceContext;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.Credentials;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.external.AppliedFilter;
import com.torneno.type.external.DataStore;
import com.torneno.type.external.DataStoreFactory;
import com.torneno.type.external.ExternalDataUtils;
import com.torneno.type.external.Ordering;
import com.torneno.type.external.QueryInvocationParameters;
import com.torneno.type.external.QueryInvocationResult;
import com.torneno.type.external.QueryOptions;
import com.torneno.type.external.QueryOptionsBuilder;
import com.torneno.type.external.SortInfoValidator;
import com.torneno.type.external.config.DataStoreConfigRepository;
import com.torneno.type.external.config.Entity;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedDataStoreConfigSecurityResolver;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.external.config.content.DataStoreConfigRepositoryContentImpl;
import com.torneno.type.model.DatatypeModelRepositoryProvider;
import com.torneno.type.model.DatatypeModelRepositoryProviderImpl;
import com.torneno.type.util.DatatypeUtils;
import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class QueryRuleInvoker {

  // cache mapping uuids to content ids
  static final int MAX_CACHED_UUIDS = 30;
  /**
   * Passing true as the third constructor argument makes this an access-ordered map, so reads move
   * an entry to the newest end. removeEldestEntry then drops the least recently used entry as soon
   * as size exceeds MAX_CACHED_UUIDS, so inserting a 31st key evicts the key touched longest ago.
   */
  static final Map<String, Long> UUID_CACHE = new LinkedHashMap<String, Long>(MAX_CACHED_UUIDS, 0.75f, true) {
    @Override
    protected boolean removeEldestEntry(final Map.Entry<String, Long> eldest) {
      return this.size() > MAX_CACHED_UUIDS;
    }
  };

  // fields
  private final TypeService typeService;
  private final ContentService contentService;
  private final DatatypeModelRepositoryProvider dtmRepoProvider;
  private final DataStoreFactory dataStoreFactory;
  private final QueryRuleLiteralConverter converter;
  private final QueryRuleRepository ruleRepo;
  private final QueryOptions options;
  /**
   * Captured once in the constructor, so every query run by this instance uses the same
   * credentials.
   */
  private final Credentials credentials;
  private final Logger logger;

  public QueryRuleInvoker(ServiceContext serviceContext, DataStoreFactory dsf) {
    this.typeService = ServiceLocator.getTypeService(serviceContext);
    this.contentService = ServiceLocator.getContentService(serviceContext);
    this.dtmRepoProvider = new DatatypeModelRepositoryProviderImpl(serviceContext);
    this.dataStoreFactory = dsf;
    this.converter = new QueryRuleLiteralConverter();
    // Built with builder defaults and shared by every invocation through
    // QueryInvocationParameters.
    this.options = new QueryOptionsBuilder().build();
    this.ruleRepo = new QueryRuleRepository(this.contentService,
                                            ServiceLocator.getExecutionExpressionService(serviceContext),
                                            this.typeService, this.dtmRepoProvider, true);
    GroupService gs = ServiceLocator.getGroupService(serviceContext);
    // Cached credentials are read here rather than per call, so a change of user after
    // construction is not seen.
    this.credentials = gs.getCachedCredentials();
    this.logger = Logger.getLogger(this.getClass());
  }

  // for unit testing only
  @VisibleForTesting
  QueryRuleInvoker(TypeService typeService, ContentService contentService, DatatypeModelRepositoryProvider dtmRepoProvider,
      DataStoreFactory dataStoreFactory, QueryRuleLiteralConverter converter, QueryOptions options, QueryRuleRepository ruleRepo,
      Credentials credentials) {
    this.typeService = typeService;
    this.contentService = contentService;
    this.dtmRepoProvider = dtmRepoProvider;
    this.dataStoreFactory = dataStoreFactory;
    this.converter = converter;
    this.options = options;
    this.ruleRepo = ruleRepo;
    this.credentials = credentials;
    this.logger = Logger.getLogger(this.getClass());
  }

  public QueryOptions getOptions() {
    return this.options;
  }

  // invoke a persisted rule (set at design time)
  @SuppressWarnings("unused")
  public QueryInvocationResult invoke(String uuid, List<TypedValue> allArgs) throws AppianException {
    // This check runs before the UUID lookup, so a missing data source is reported even when the
    // UUID is also bad.
    assertPrimaryDataSourceConfigured();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug(String.format("invoking persisted rule: uuid=[%s], allArgs=[%s]", uuid, allArgs));
    }
    // Fails with a mapping error when no rule has this UUID, before any arguments are parsed.
    final Query query = this.lookup(uuid);
    InvokeArgs args = new InvokeArgs(query, allArgs);
    // This constructor resolves the entity through a content-backed config repository built from
    // this instance's services.
    InvokeContext context = new InvokeContext(query);
    return this.doInvoke(context, args);
  }

  // invoke a transient rule (set at run time)
  public QueryRuleResult invoke(Query query, List<Long> types, List<Object> values, DataStoreConfigRepository dscRepo)
      throws AppianException {
    assertPrimaryDataSourceConfigured();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug(String.format("invoking transient rule: query=[%s], types=[%s], values=[%s]", query, types, values));
    }
    InvokeArgs args = new InvokeArgs(query, types, values);
    InvokeContext context = new InvokeContext(query, dscRepo);
    return this.doInvoke(context, args);
  }

  // invoke a transient rule (set at run time)
  @SuppressWarnings("unused")
  public QueryRuleResult invoke(Query query, List<Long> types, List<Object> values) throws AppianException {
    assertPrimaryDataSourceConfigured();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug(String.format("invoking transient rule: query=[%s], types=[%s], values=[%s]", query, types, values));
    }
    InvokeArgs args = new InvokeArgs(query, types, values);
    // A fresh content-backed repository is built on each call; the four-argument overload lets
    // callers supply their own.
    InvokeContext context = new InvokeContext(query, new DataStoreConfigRepositoryContentImpl(this.contentService, this.dtmRepoProvider));
    return this.doInvoke(context, args);
  }

  private void assertPrimaryDataSourceConfigured() throws AppianException {
    // The configuration is read on every invocation, so a data source configured later is picked
    // up without rebuilding the invoker.
    DataConfiguration config = ConfigurationFactory.getConfiguration(DataConfiguration.class);
    if (!config.isPrimaryDataSourceConfigured()) {
      throw new AppianException(ErrorCode.RDBMS_PRIMARY_DATA_SOURCE_NOT_CONFIGURED);
    }
  }

  /**
   * The store is opened from the context's config, queried with parameters derived from both args
   * and context, and always closed. The result carries the caller's original paging rather than
   * the zero-based paging that was executed.
   */
  protected QueryRuleResult doInvoke(InvokeContext context, InvokeArgs args) throws AppianException {
    DataStore store = null;
    try {

      // open a connection to the db specified by the rule
      try {
        if (this.logger.isDebugEnabled()) {
          this.logger.debug(String.format("looking up data store [%s]", context.config.getName()));
        }
        // The security resolver is built from this instance's content service and passed along
        // with the persisted config.
        store = this.dataStoreFactory.getDataStore(context.config, new PersistedDataStoreConfigSecurityResolver(this.contentService));
      } catch (final AppianException ae) {
        // Platform exceptions pass through unchanged; only other failures are wrapped with the
        // query and store names.
        throw ae;
      } catch (final Exception e) {
        throw new AppianException(ErrorCode.QUERY_RULE_ACCESS_STORE_FAILED, e, context.query.getName(), context.config.getName());
      }

      // construct the query and execute it
      QueryInvocationResult originalResult = this.invoke(store, context.entity, this.credentials,
                                                         this.createQueryInvocationParameters(args, context));

      // repackage the result with adjusted paging configuration (paging configs are 1-based for the outside world, but 0-based internally)
      boolean isPaging = (null != args.pagingInfo);
      QueryRuleResult result;
      if (isPaging) {
        // The caller's 1-based values replace the zero-based ones the query ran with. For example,
        // a caller asking for start 11, batch 10 is queried at start 10 but sees 11 here. The sort
        // comes from the executed result.
        PagingInfo pi = new PagingInfo(args.originalPagingInfo.getStartIndex(), args.originalPagingInfo.getBatchSize(),
                                       originalResult.getSort());
        result = new QueryRuleResult(originalResult.getData(), originalResult.getIdentifiers(), originalResult.getTotalCount(), pi,
                                     context.type);
      } else {
        result = new QueryRuleResult(originalResult.getData(), originalResult.getIdentifiers(), originalResult.getTotalCount(), null,
                                     context.type);
      }
      return result;

    } finally {
      // close the connection to the db
      if (null != store) {
        // Runs on both success and failure, so a failed query still releases the store.
        store.close();
      }
    }
  }

  /**
   * Converts the canonical parameters into sort info, criteria and a page, then wraps the data
   * subset with the query's own paging info. doInvoke later replaces that paging info.
   */
  private QueryInvocationResult invoke(DataStore store, Entity entity, Credentials credentials,
      QueryInvocationParameters params) throws AppianException {

    // convert orderings to sort info
    List<SortInfo> sort = ExternalDataUtils.asSortInfo(params.getOrderings());

    // convert filters to criteria
    Criteria filter = ExternalDataUtils.asCriteria(params.getFilters());

    // construct the query
    final com.torneno.common.query.Query<TypedValue> query = TypedValueQuery.builder()
      .criteria(filter)
      .page(params.getStartIndex(), params.getBatchSize())
      .sortBy(sort)
      .build();

    // execute the query
    DataSubset<TypedValue, TypedValue> tvds = this.invoke(store, entity, query, params.getQueryName());
    // This paging info is the zero-based page that was executed.
    return new QueryInvocationResult(tvds.getData(), tvds.getIdentifiers(), tvds.getTotalCount(), query.getPagingInfo());
  }

  public DataSubset<TypedValue, TypedValue> invoke(final DataStore store, final Entity entity,
      final com.torneno.common.query.Query query, final String queryName) throws AppianException {
    this.logger.debug("executing query");
    // The query runs inside a store transaction as this.credentials, so the credentials parameter
    // of the private overload does not reach this call.
    return store.runInTransactionWithNoCheckedException(() -> store.query(entity, query, queryName, this.credentials));
  }

  // compute the list of values for the query's filters
  protected List<TypedValue> computeFilterValues(Query query, InvokeArgs args) throws AppianException {
    if (this.logger.isDebugEnabled()) {
      this.logger.debug(String.format("computing filter values; query=[%s], inputParams=[%s]", query, args.inputParams));
    }
    List<TypedValue> filterValues = getFilterValues(Arrays.asList(query.getFilters()), args.inputParams);
    if (this.logger.isDebugEnabled()) {
      this.logger.debug(String.format("computed filterValues=[%s]", filterValues));
    }
    return filterValues;
  }

  /**
   * Produces one entry per filter, in filter order, so getFiltersApplied can pair each filter with
   * its value by position. Operators that need no argument get a null placeholder to keep that
   * alignment.
   */
  private List<TypedValue> getFilterValues(Iterable<Query.Filter> filters, Map<String, TypedValue> args) throws AppianException {
    List<TypedValue> filterValues = new ArrayList<>();
    for (Query.Filter filter : filters) {
      if (filter.getOp().requiresArg()) {
        switch (filter.getValueType()) {
          case LITERAL:
            filterValues.add(this.converter.toTypedValue(filter));
            break;
          case PARAMETER:
            // A parameter that is absent from the map yields null here rather than an error.
            filterValues.add(getRuleInputParam(args, filter.getValue()));
            break;
          case EXPRESSION:
            // Expression-valued filters abort the whole invocation with an unchecked exception.
            throw new UnsupportedOperationException("expressions not supported");
          default :
            break;
        }
      } else {
        filterValues.add(null);
      }
    }
    return filterValues;
  }

  /**
   * Normalises the lookup key to the "ri!" form used as map keys: "status" becomes "ri!status",
   * and "ri!status" is left as is.
   */
  private static TypedValue getRuleInputParam(Map<String, TypedValue> inputs, String name) {
    if (!name.startsWith("ri!")) {
      name = "ri!" + name;
    }
    return inputs.get(name);
  }

  // look up a persisted rule by its UUID; throw an exception if the UUID is not found
  protected Query lookup(String uuid) throws AppianException {
    // The UUID resolves to a rule whose content id is then loaded through the query rule
    // repository.
    Rule r = RuleRepository.getRuleByUUID(uuid);
    if (r == null) {
      throw new AppianException(ErrorCode.QUERY_RULE_UUID_MAPPING_FAILED, uuid);
    }
    Long id = r.getContentId();
    if (this.logger.isDebugEnabled()) {
      this.logger.debug(String.format("uuid mapping successful: [%s] ==> [%s]", uuid, id));
      this.logger.debug(String.format("loading persisted rule w/ id [%s]", id));
    }
    return this.ruleRepo.load(id);
  }

  // construct the canonical representation of the query invocation parameters
  @VisibleForTesting
  QueryInvocationParameters createQueryInvocationParameters(InvokeArgs args, InvokeContext context) throws AppianException {
    List<Ordering> orderings = new ArrayList<>();

    // set start index, batch size, and orderings dynamically, if paging
    boolean isPaging = (null != args.pagingInfo);
    int startIndex = 0;
    // Without paging, these defaults pass through unchanged and no runtime sort is added.
    int batchSize = -1;
    if (isPaging) {
      startIndex = args.pagingInfo.getStartIndex();
      batchSize = args.pagingInfo.getBatchSize();
      // Runtime sorts are validated against the entity's datatype and added before the design-time
      // orderings, so they come first in the final order.
      orderings.addAll(SortInfoValidator.sortInfoToOrdering(context.query.getName(), context.type.getId(),
                                                            args.pagingInfo.getSort(), this.typeService));
    }

    // add any orderings set at design time
    orderings.addAll(Arrays.asList(context.query.getOrder()));

    // construct the filters
    Iterable<AppliedFilter> filters = Query.Filter.getFiltersApplied(Arrays.asList(context.query.getFilters()),
                                                                     this.computeFilterValues(context.query, args));

    return new QueryInvocationParameters(this.options, startIndex, batchSize, filters, orderings, context.query.getName());
  }

  @VisibleForTesting
  public class InvokeArgs {

    // fields
    public final Map<String, TypedValue> inputParams;
    public final PagingInfo originalPagingInfo;
    public final PagingInfo pagingInfo;

    // constructor used when invoking a persisted rule
    public InvokeArgs(Query query, List<TypedValue> allArgs) throws AppianException {
      PagingInfo pagingConfig = null;
      PagingInfo originalPagingConfig = null;

      // Only the last argument is examined, and it counts as paging only when its instance type id
      // equals the registered PagingInfo type id.
      if (!allArgs.isEmpty()) {
        TypedValue last = allArgs.get(allArgs.size() - 1);
        if (last.getInstanceType().equals(QueryRuleInvoker.this.typeService.getTypeByQualifiedName(PagingInfo.QNAME).getId())) {
          // the last argument is a PagingInfo
          try {
            originalPagingConfig = (PagingInfo) JaxbConverter.toObject(last, PagingInfo.class, QueryRuleInvoker.this.typeService);
            // The paging argument is dropped here so the later count check compares only real rule
            // inputs.
            allArgs = allArgs.subList(0, allArgs.size() - 1);
          } catch (final JaxbConversionException e) {
            throw new AppianException(e);
          }
          if (originalPagingConfig != null) {
            // Internally paging is zero-based, while originalPagingInfo keeps the caller's 1-based
            // form for the result.
            pagingConfig = originalPagingConfig.toZeroBased();
          }
        }
      }

      this.pagingInfo = pagingConfig;
      this.originalPagingInfo = originalPagingConfig;

      // validate paging start index
      if (null != this.originalPagingInfo) {
        final int minStartIndex = 1;
        // The check uses the original 1-based index, so a caller passing start index 0 is
        // rejected.
        if (this.originalPagingInfo.getStartIndex() < minStartIndex) {
          throw new AppianException(ErrorCode.PAGING_CONFIGURATION_START_INDEX_TOO_SMALL, this.originalPagingInfo.getStartIndex(),
                                    minStartIndex);
        }
      }
      // Insertion order is kept so the map's size also tracks how many parameters have been bound.
      this.inputParams = new LinkedHashMap<>();
      // Runs before mapping, so missing or surplus non-paging arguments fail here. For example, 2
      // params and 3 plain arguments report expected 2, actual 3.
      this.validate(query, allArgs.size());
      for (Query.Param param : query.getParams()) {
        // Because each successful add grows the map by one, its size is the positional index of
        // the next argument. The first param takes argument 0, the second takes argument 1, and so
        // on.
        int idx = this.inputParams.size();
        this.addParamWithValidation(query, param, allArgs.get(idx));
      }
    }

    // constructor used when invoking a transient rule
    public InvokeArgs(Query query, List<Long> types, List<Object> values) throws AppianException {
      this.inputParams = new LinkedHashMap<>();
      PagingInfo pagingConfig = null;
      PagingInfo originalPagingConfig = null;

      // The values list is read at the same indices as types, so it must be at least as long as
      // types.
      if (!types.isEmpty()) {
        Long lastType = types.get(types.size() - 1);
        Object lastValue = values.get(types.size() - 1);
        if (lastType.equals(QueryRuleInvoker.this.typeService.getTypeByQualifiedName(PagingInfo.QNAME).getId())) {
          // the last argument is a PagingInfo
          try {
            // The raw type and value are wrapped into a TypedValue so the same conversion path as
            // for persisted rules can be used.
            originalPagingConfig = (PagingInfo) JaxbConverter.toObject(new TypedValue(lastType, lastValue), PagingInfo.class,
                                                                       QueryRuleInvoker.this.typeService);
            if (null != originalPagingConfig) {
              pagingConfig = originalPagingConfig.toZeroBased();
            }
            // Both lists are trimmed together so that later positions in types and values still
            // match.
            types = types.subList(0, types.size() - 1);
            values = values.subList(0, values.size() - 1);
          } catch (final JaxbConversionException e) {
            throw new AppianException(e);
          }
        }
      }

      this.pagingInfo = pagingConfig;
      this.originalPagingInfo = originalPagingConfig;

      // validate paging start index
      if (null != this.originalPagingInfo) {
        final int minStartIndex = 1;
        if (this.originalPagingInfo.getStartIndex() < minStartIndex) {
          throw new AppianException(ErrorCode.PAGING_CONFIGURATION_START_INDEX_TOO_SMALL, this.originalPagingInfo.getStartIndex(),
                                    minStartIndex);
        }
      }

      // validate the number of inputs, then convert and validate each rule input
      this.validate(query, types.size());
      for (Query.Param param : query.getParams()) {
        int idx = this.inputParams.size();
        // Each raw value is turned into a TypedValue by the literal converter before validation,
        // using the type at the same position.
        this.addParamWithValidation(query, param, QueryRuleInvoker.this.converter.toTypedValue(types.get(idx), values.get(idx)));
      }
    }

    /**
     * Requires the argument's instance type to equal the declared param type exactly, with no
     * coercion. After that check, a null value and null list elements are rejected.
     */
    private void addParamWithValidation(Query query, Query.Param param, TypedValue value) throws AppianException {
      Long expectedType = param.getType();
      Long actualType = value.getInstanceType();
      if (!actualType.equals(expectedType)) {
        String expectedName = DatatypeUtils.getDatatypeLogStringSafe(expectedType);
        String actualName = DatatypeUtils.getDatatypeLogStringSafe(actualType);
        // Both type ids are rendered as readable datatype names for the error.
        throw new AppianException(ErrorCode.QUERY_RULE_PARAM_TYPE_ERROR, query.getName(), param.getName(), expectedName, actualName);
      }
      if (value == null || value.getValue() == null) {
        throw new AppianException(ErrorCode.QUERY_RULE_PARAM_NULL, query.getName(), param.getName());
      }
      this.assertNoNullsInList(query, param, value);
      // The key is the param's reference name, which getInputParam and the filter lookup reach
      // through the "ri!" prefix.
      this.inputParams.put(param.getNameAsParameterRef(), value);
    }

    private void assertNoNullsInList(Query query, Query.Param param, TypedValue value) throws AppianException {
      Datatype valueType = DatatypeUtils.getDatatype(value.getInstanceType());
      if (!(null == value || null == value.getValue() || !valueType.isListType())) {
        Object listItems = value.getValue();
        // Reflection is used because the list value is an array of unknown component type,
        // possibly primitive.
        int listItemsLength = Array.getLength(listItems);
        for (int i = 0; i < listItemsLength; i++) {
          Object item = Array.get(listItems, i);
          if (null == item) {
            throw new AppianException(ErrorCode.QUERY_RULE_ARRAY_PARAM_ELEMENT_NULL, query.getName(), param.getName());
          } else if (item instanceof TypedValue) {
            TypedValue castItem = (TypedValue) item;
            if (AppianTypeLong.NULL.equals(castItem.getInstanceType()) || null == castItem.getValue()) {
              throw new AppianException(ErrorCode.QUERY_RULE_ARRAY_PARAM_ELEMENT_NULL, query.getName(), param.getName());
            }
          }
        }
      }
    }

    /**
     * Compares the number of non-paging arguments with the declared params; any mismatch fails
     * with both counts.
     */
    private void validate(Query query, int actualCount) throws AppianException {
      int expectedCount = query.getParams().length;
      if (actualCount != expectedCount) {
        throw new AppianException(ErrorCode.QUERY_RULE_PARAM_COUNT_ERROR, query.getName(), expectedCount, actualCount);
      }
    }

    public TypedValue getInputParam(String name) {
      // Same normalisation as getRuleInputParam, so callers may pass names with or without the
      // "ri!" prefix.
      if (!name.startsWith("ri!")) {
        name = "ri!" + name;
      }
      return this.inputParams.get(name);
    }

  }

  /**
   * Resolves what a query needs to run: the latest published entity for its entity id, that
   * entity's store config and the entity's datatype.
   */
  protected class InvokeContext {
    public final Query query;
    public final PersistedDataStoreConfig config;
    public final PersistedEntity entity;
    public final Datatype type;

    public InvokeContext(Query query) throws AppianException {
      this(query, new DataStoreConfigRepositoryContentImpl(QueryRuleInvoker.this.contentService, QueryRuleInvoker.this.dtmRepoProvider));
    }

    public InvokeContext(Query query, DataStoreConfigRepository dscRepo) throws AppianException {

      String entityId = query.getDataStoreEntityId();
      try {
        QueryRuleInvoker.this.logger.debug(String.format("loading entity w/ id [%s]", entityId));
        // Always the latest published version of the entity is used, not a pinned one.
        this.entity = dscRepo.getLatestPublishedVersionEntity(entityId);
        this.config = this.entity.getDataStoreConfig();
      } catch (final PrivilegeException e) {
        // we don't have permission to read the data store entity
        throw new AppianException(ErrorCode.QUERY_RULE_ENTITY_PERMISSIONS, e, query.getName());
      } catch (final Exception e) {
        throw new AppianException(ErrorCode.QUERY_RULE_ENTITY_LOOKUP_FAILED, e, query.getName());
      }

      // The datatype drives runtime sort validation and is carried into the result.
      this.type = QueryRuleInvoker.this.typeService.getType(this.entity.getTypeRef().getId());

      this.query = query;
    }

  }

}
