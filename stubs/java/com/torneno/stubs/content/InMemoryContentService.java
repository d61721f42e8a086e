// Stand-in for the content engine: ContentService and ExtendedContentService kept in memory,
// shared by every instance in the JVM and lost when it stops. Each version of an item is kept in
// the engine's wire form and read back through the Kougar mapper.
package com.torneno.stubs.content;

import com.torneno.content.ExtendedContentService;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.kougar.mapper.returns.ReturnConversionMap;
import com.torneno.rules.dt.DecisionTableReturnConverter;
import com.torneno.rules.query.QueryRuleReturnConverter;
import com.torneno.services.ServiceContext;
import com.torneno.stubs.personalization.InMemoryGroupService;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.RoleMap;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentRoleSet;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.util.AppianPropertyDescriptor;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The content engine, acting for the user of its service context.
 * <p>
 * Wire form: a bean (a class outside java.* with a public no-argument constructor) is a list of
 * {name, value} pairs of its stored properties, a map a list of {key, value} pairs, an array or
 * collection holding beans an Object[] of such lists; typed values, enums and other values stay
 * whole. Each read converts a copy, so the caller never holds the stored value.
 * <p>
 * Access levels: 0 none, 1 view, 2 edit, 3 administer. Members of the administrator group may do
 * everything. Otherwise the item's role map gives readers 1, authors 2 and administrators 3 (users
 * by name, groups by id); security bit 32 gives all users 1 and bit 8 gives them 2. An item whose
 * inheritance bits (2 and 4) are both set takes its parent's level (none at a root) instead of its
 * own all-users bits. Creating in a folder takes edit there and, when the folder or the nearest
 * folder above it has a restriction map, bit 4 of that map or its "creators" role; creating a root
 * takes the administrator group.
 * <p>
 * Each write of a rule (create, new version, field update, move) is reported to the expression
 * layer, which drops its cached copy of that rule.
 * <p>
 * Names are compared in any case: UNIQUE_FOR_TYPE among the items of the type, UNIQUE_FOR_PARENT
 * among the items of the folder, UNIQUE_FOR_TYPE_AND_SUBTYPE_LATEST_VERSION among the items of
 * the type and subtype, each by its latest version's name.
 */
public class InMemoryContentService implements ExtendedContentService {
  private static final int ALL_USERS_VIEW = 32;
  private static final int ALL_USERS_EDIT = 8;
  private static final int ALL_USERS_CREATE = 4;
  private static final int INHERIT = 6;
  private static final String[] ROLES = {"readers", "authors", "administrators"};
  private static final String CREATORS = "creators";
  private static final String KEY_PREFIX = "###";
  private static final String NAMES_BUNDLE = "com.torneno.stubs.content.ContentNames";

  private static final ReturnConversionMap MAPPER = new ReturnConversionMap().register(new DecisionTableReturnConverter())
      .register(new QueryRuleReturnConverter());
  private static final Map<Long, Item> ITEMS = new ConcurrentHashMap<Long, Item>();
  private static final Map<String, Long> SYSTEM_IDS = new ConcurrentHashMap<String, Long>();
  private static long nextId = ContentConstants.KNOWLEDGE_ROOT.longValue();

  static {
    KnowledgeFolder root = new KnowledgeFolder();
    root.setName(KEY_PREFIX + "KNOWLEDGE_ROOT");
    root.setSecurity(ALL_USERS_VIEW);
    store(root, ServiceLocator.getAdministratorServiceContext().getName());
  }

  private final ServiceContext sc;

  public InMemoryContentService(ServiceContext sc) {
    this.sc = sc;
  }

  private static final class Item {
    final Long id;
    final String uuid;
    final int type;
    final int subtype;
    final List<Version> versions = new CopyOnWriteArrayList<Version>();
    volatile Long parent;
    volatile int security;
    volatile RoleMap roles = new RoleMap();
    volatile RoleMap restrictions;

    Item(Long id, String uuid, Content content) {
      this.id = id;
      this.uuid = uuid;
      this.type = content.getType().intValue();
      this.subtype = content.getSubtype().intValue();
      this.parent = content.getParent();
      this.security = content.getSecurity();
    }

    Version latest() {
      return versions.get(versions.size() - 1);
    }
  }

  private static final class Version {
    final Class<?> clazz;
    final Object wire;
    final String name;
    final String creator;
    final Timestamp created;

    Version(Content content, String creator, Timestamp created) {
      this.clazz = content.getClass();
      this.wire = SerializationUtils.clone((Serializable) toWire(content));
      this.name = content.getName();
      this.creator = creator;
      this.created = created;
    }
  }

  private static Long store(Content content, String creator) {
    String uuid = StringUtils.isBlank(content.getUuid()) ? UUID.randomUUID().toString() : content.getUuid();
    Item item = new Item(Long.valueOf(nextId++), uuid, content);
    item.versions.add(new Version(content, creator, new Timestamp(System.currentTimeMillis())));
    ITEMS.put(item.id, item);
    changed(item);
    return item.id;
  }

  /** Reports a write of a rule to the expression layer, so that its next lookup loads the current version. */
  private static void changed(Item item) {
    if (item.type == ContentConstants.TYPE_RULE) {
      RuleRepository.invalidateRule(item.latest().name, item.uuid);
    }
  }

  private static Object toWire(Object value) {
    if (value == null || value instanceof TypedValue || value instanceof Enum) {
      return value;
    }
    if (value instanceof Map) {
      List<Object[]> pairs = new ArrayList<Object[]>();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        pairs.add(new Object[] {toWire(e.getKey()), toWire(e.getValue())});
      }
      return pairs;
    }
    if (value instanceof Collection) {
      value = ((Collection<?>) value).toArray();
    }
    if (value instanceof Object[]) {
      Object[] items = (Object[]) value;
      Object[] wired = new Object[items.length];
      boolean beans = false;
      for (int i = 0; i < items.length; i++) {
        wired[i] = toWire(items[i]);
        beans |= wired[i] != items[i];
      }
      return beans ? wired : items;
    }
    Class<?> c = value.getClass();
    if (c.isArray() || c.getName().startsWith("java.")) {
      return value;
    }
    try {
      c.getConstructor();
    } catch (NoSuchMethodException e) {
      return value;
    }
    List<Object[]> pairs = new ArrayList<Object[]>();
    for (AppianPropertyDescriptor pd : AppianPropertyDescriptor.getPropertyDescriptors(c).values()) {
      try {
        pairs.add(new Object[] {pd.getName(), toWire(pd.getReadMethod().invoke(value))});
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("Cannot read " + pd.getName() + " of " + c.getName(), e);
      }
    }
    return pairs;
  }

  private Content read(Item item, int index) {
    Version v = item.versions.get(index);
    Content c = (Content) MAPPER.convert(v.clazz, SerializationUtils.clone((Serializable) v.wire));
    Item parent = item.parent == null ? null : ITEMS.get(item.parent);
    c.setId(item.id);
    c.setUuid(item.uuid);
    c.setVersionId(Integer.valueOf(index + 1));
    c.setParent(item.parent);
    c.setParentName(parent == null ? null : text(parent.latest().name));
    c.setCreator(v.creator);
    c.setCreatedTimestamp(v.created);
    c.setSecurity(item.security);
    c.setDisplayName(text(c.getName()));
    return c;
  }

  /** The text of a ###KEY name in the user's locale; any other name as it is. */
  private String text(String name) {
    if (name == null || !name.startsWith(KEY_PREFIX)) {
      return name;
    }
    try {
      return ResourceBundle.getBundle(NAMES_BUNDLE, sc.getLocale()).getString(name.substring(KEY_PREFIX.length()));
    } catch (MissingResourceException e) {
      return name;
    }
  }

  private static Item item(Long id) throws InvalidContentException {
    Item item = id == null ? null : ITEMS.get(id);
    if (item == null) {
      throw new InvalidContentException();
    }
    return item;
  }

  private static int index(Item item, Integer version) throws InvalidVersionException {
    int v = version == null ? 0 : version.intValue();
    int count = item.versions.size();
    if (v == ContentConstants.VERSION_CURRENT.intValue()) {
      return count - 1;
    }
    if (v == ContentConstants.VERSION_ORIGINAL.intValue()) {
      return 0;
    }
    if (v < 1 || v > count) {
      throw new InvalidVersionException();
    }
    return v - 1;
  }

  private static void checkMask(int typeMask) throws InvalidTypeMaskException {
    if ((typeMask & (ContentConstants.TYPE_FOLDER | ContentConstants.TYPE_RULE)) == 0) {
      throw new InvalidTypeMaskException();
    }
  }

  private Set<Long> groups() {
    return InMemoryGroupService.getGroupIds(sc.getName());
  }

  private boolean isAdministrator() {
    return groups().contains(InMemoryGroupService.ADMINISTRATOR_GROUP);
  }

  private int level(Item item) {
    return isAdministrator() ? 3 : roleLevel(item);
  }

  private int roleLevel(Item item) {
    Item parent = item.parent == null ? null : ITEMS.get(item.parent);
    int level = 0;
    if ((item.security & INHERIT) == INHERIT) {
      level = parent == null ? 0 : roleLevel(parent);
    } else {
      level = (item.security & ALL_USERS_EDIT) != 0 ? 2 : (item.security & ALL_USERS_VIEW) != 0 ? 1 : 0;
    }
    for (int r = 0; r < ROLES.length; r++) {
      if (holds(item.roles, ROLES[r])) {
        level = Math.max(level, r + 1);
      }
    }
    return level;
  }

  private boolean holds(RoleMap rm, String role) {
    Object byType = rm == null ? null : rm.get(role);
    if (!(byType instanceof Map)) {
      return false;
    }
    Object[] users = (Object[]) ((Map<?, ?>) byType).get("users");
    if (users != null && Arrays.asList(users).contains(sc.getName())) {
      return true;
    }
    Object[] groups = (Object[]) ((Map<?, ?>) byType).get("groups");
    for (Object g : groups == null ? new Object[0] : groups) {
      if (g instanceof Number && groups().contains(Long.valueOf(((Number) g).longValue()))) {
        return true;
      }
    }
    return false;
  }

  private void require(Item item, int level) throws PrivilegeException {
    if (level(item) < level) {
      throw new PrivilegeException();
    }
  }

  private void requireCreateIn(Long folderId) throws InvalidContentException, PrivilegeException {
    if (folderId == null) {
      if (!isAdministrator()) {
        throw new PrivilegeException();
      }
      return;
    }
    Item folder = item(folderId);
    require(folder, 2);
    RoleMap rm = null;
    for (Item f = folder; rm == null && f != null; f = f.parent == null ? null : ITEMS.get(f.parent)) {
      rm = f.restrictions;
    }
    if (rm != null && !isAdministrator() && (rm.getSecurity().intValue() & ALL_USERS_CREATE) == 0 && !holds(rm, CREATORS)) {
      throw new PrivilegeException();
    }
  }

  private static void checkUnique(Content content, Long self, Long parent, int uniqueness) throws InsufficientNameUniquenessException {
    if (uniqueness == ContentConstants.UNIQUE_NONE) {
      return;
    }
    for (Item other : ITEMS.values()) {
      boolean scope;
      if (uniqueness == ContentConstants.UNIQUE_FOR_PARENT) {
        scope = Objects.equals(other.parent, parent);
      } else {
        scope = other.type == content.getType().intValue() && (uniqueness == ContentConstants.UNIQUE_FOR_TYPE
            || other.subtype == content.getSubtype().intValue());
      }
      if (scope && !other.id.equals(self) && StringUtils.equalsIgnoreCase(other.latest().name, content.getName())) {
        throw new InsufficientNameUniquenessException();
      }
    }
  }

  /** A copy of the role map: its security and, per role and actor type, its actors. */
  private static <M extends RoleMap> M copy(RoleMap from, M into) {
    into.setSecurity(from.getSecurity() == null ? Integer.valueOf(0) : from.getSecurity());
    return merge(from, into);
  }

  /** Adds the actors of each role of one map to the other. */
  private static <M extends RoleMap> M merge(RoleMap from, M into) {
    for (Map.Entry<String, Object> role : from.entrySet()) {
      if (!(role.getValue() instanceof Map)) {
        continue;
      }
      for (Map.Entry<?, ?> actors : ((Map<?, ?>) role.getValue()).entrySet()) {
        Object[] add = (Object[]) actors.getValue();
        Object have = into.get(role.getKey()) instanceof Map ? ((Map<?, ?>) into.get(role.getKey())).get(actors.getKey()) : null;
        if (add == null) {
          continue;
        }
        Set<Object> all = new LinkedHashSet<Object>(have == null ? Collections.emptyList() : Arrays.asList((Object[]) have));
        all.addAll(Arrays.asList(add));
        into.setActorsInRole(role.getKey(), String.valueOf(actors.getKey()), all.toArray(Arrays.copyOf(add, 0)));
      }
    }
    return into;
  }

  public Content getContent(Long id) throws InvalidContentException, PrivilegeException {
    Item item = item(id);
    require(item, 1);
    return read(item, item.versions.size() - 1);
  }

  public Content getVersion(Long id, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException {
    Item item = item(id);
    require(item, 1);
    return read(item, index(item, version));
  }

  public ResultList getVersionsList(Long[] ids, Integer version, int typeMask) throws InvalidTypeMaskException, InvalidVersionException {
    checkMask(typeMask);
    List<Object> results = new ArrayList<Object>();
    Integer[] codes = new Integer[ids.length];
    for (int i = 0; i < ids.length; i++) {
      Item item = ITEMS.get(ids[i]);
      if (item == null) {
        codes[i] = Integer.valueOf(-1);
      } else if ((item.type & typeMask) == 0 || level(item) < 1) {
        codes[i] = Integer.valueOf(0);
      } else {
        results.add(read(item, index(item, version)));
        codes[i] = Integer.valueOf(1);
      }
    }
    return new ResultList(results.toArray(), codes);
  }

  public Long getIdByUuid(String uuid) {
    for (Item item : ITEMS.values()) {
      if (item.uuid.equals(uuid)) {
        return item.id;
      }
    }
    return null;
  }

  public Long[] getIdsByType(int typeMask) {
    List<Long> ids = new ArrayList<Long>();
    for (Item item : ITEMS.values()) {
      if ((item.type & typeMask) != 0) {
        ids.add(item.id);
      }
    }
    return ids.toArray(new Long[ids.size()]);
  }

  public Long getIdByPath(Long root, String path) throws InvalidContentException {
    Long id = item(root).id;
    for (String name : path.split("/")) {
      if (name.length() == 0) {
        continue;
      }
      Long found = null;
      for (Item child : ITEMS.values()) {
        if (id.equals(child.parent) && StringUtils.equalsIgnoreCase(child.latest().name, name)) {
          found = child.id;
          break;
        }
      }
      id = item(found).id;
    }
    return id;
  }

  public Content[] getParentsFromRoot(Long id, int typeMask) throws InvalidContentException, InvalidTypeMaskException {
    checkMask(typeMask);
    LinkedList<Content> parents = new LinkedList<Content>();
    for (Item item = item(id); item != null; item = item.parent == null ? null : ITEMS.get(item.parent)) {
      if ((item.type & typeMask) != 0) {
        parents.addFirst(read(item, item.versions.size() - 1));
      }
    }
    return parents.toArray(new Content[parents.size()]);
  }

  public Long create(Content content, int uniqueness) throws PrivilegeException, InvalidContentException, InsufficientNameUniquenessException {
    synchronized (ITEMS) {
      requireCreateIn(content.getParent());
      checkUnique(content, null, content.getParent(), uniqueness);
      if (content.getUuid() != null && getIdByUuid(content.getUuid()) != null) {
        throw new InvalidContentException();
      }
      return store(content, sc.getName());
    }
  }

  public void createVersion(Content content, int uniqueness) throws PrivilegeException, InvalidContentException, InsufficientNameUniquenessException {
    synchronized (ITEMS) {
      Item item = item(content.getId());
      require(item, 2);
      checkUnique(content, item.id, item.parent, uniqueness);
      item.versions.add(new Version(content, sc.getName(), new Timestamp(System.currentTimeMillis())));
      changed(item);
    }
  }

  public void updateFields(Content content, Integer[] columns, int uniqueness)
      throws PrivilegeException, InvalidContentException, InsufficientNameUniquenessException {
    synchronized (ITEMS) {
      Item item = item(content.getId());
      require(item, 2);
      int last = item.versions.size() - 1;
      Content current = read(item, last);
      for (Integer column : columns) {
        if (column.intValue() == ContentConstants.COLUMN_NAME) {
          current.setName(content.getName());
        } else if (column.intValue() == ContentConstants.COLUMN_DESCRIPTION) {
          current.setDescription(content.getDescription());
        }
      }
      checkUnique(current, item.id, item.parent, uniqueness);
      item.versions.set(last, new Version(current, current.getCreator(), current.getCreatedTimestamp()));
      changed(item);
    }
  }

  public void move(Long id, Long newParent) throws PrivilegeException, InvalidContentException, IllegalRecursionException {
    synchronized (ITEMS) {
      Item item = item(id);
      require(item, 2);
      requireCreateIn(newParent);
      for (Item p = item(newParent); p != null; p = p.parent == null ? null : ITEMS.get(p.parent)) {
        if (p == item) {
          throw new IllegalRecursionException();
        }
      }
      item.parent = newParent;
      changed(item);
    }
  }

  public void setAsRoot(Long id) throws PrivilegeException, InvalidContentException {
    Item item = item(id);
    require(item, 3);
    item.parent = null;
  }

  public void setSystemId(String systemId, Long id) throws PrivilegeException, InvalidContentException {
    require(item(id), 3);
    SYSTEM_IDS.put(systemId, id);
  }

  public void localize(Content content) {
    content.setDisplayName(text(content.getName()));
    content.setName(text(content.getName()));
    content.setDescription(text(content.getDescription()));
  }

  /** Content whose uuid exists becomes a new version of that item; the rest is created. */
  public Long[] importContent(Content[] contents, int uniqueness)
      throws PrivilegeException, InvalidContentException, InsufficientNameUniquenessException {
    Long[] ids = new Long[contents.length];
    for (int i = 0; i < contents.length; i++) {
      Long existing = contents[i].getUuid() == null ? null : getIdByUuid(contents[i].getUuid());
      if (existing == null) {
        ids[i] = create(contents[i], uniqueness);
      } else {
        contents[i].setId(existing);
        createVersion(contents[i], uniqueness);
        ids[i] = existing;
      }
    }
    return ids;
  }

  /**
   * Per content: 4 when the user may not create in its parent; 1 when another rule has its name;
   * 2 when an earlier content of the batch has it; for an existing uuid 5 (a new version) when the
   * user administers that item, else 3; otherwise 0.
   */
  public Integer[] importValidate(Content[] contents) {
    Integer[] codes = new Integer[contents.length];
    Set<String> names = new HashSet<String>();
    for (int i = 0; i < contents.length; i++) {
      Content c = contents[i];
      Long existing = c.getUuid() == null ? null : getIdByUuid(c.getUuid());
      boolean repeated = !names.add(StringUtils.lowerCase(c.getName()));
      int code = existing == null ? 0 : level(ITEMS.get(existing)) < 3 ? 3 : 5;
      try {
        requireCreateIn(c.getParent());
        checkUnique(c, existing, null, ContentConstants.UNIQUE_FOR_TYPE);
        code = repeated ? 2 : code;
      } catch (PrivilegeException | InvalidContentException e) {
        code = 4;
      } catch (InsufficientNameUniquenessException e) {
        code = 1;
      }
      codes[i] = Integer.valueOf(code);
    }
    return codes;
  }

  public Long getAdministratorGroup() {
    return InMemoryGroupService.ADMINISTRATOR_GROUP;
  }

  public int getAccessLevel(Long id, int typeMask) throws InvalidContentException {
    Item item = item(id);
    if ((item.type & typeMask) == 0) {
      throw new InvalidContentException();
    }
    return level(item);
  }

  public ContentRoleSet getRoleSet(Long id) throws InvalidContentException {
    int level = level(item(id));
    return new ContentRoleSet(level >= 1, level >= 2);
  }

  /**
   * With inherited roles, an item that inherits also holds the roles of its parents, and the
   * all-users bits that it takes from them.
   */
  public ContentRoleMap getRoleMap(Long id, Boolean withInherited) throws InvalidContentException {
    Item item = item(id);
    ContentRoleMap crm = copy(item.roles, new ContentRoleMap());
    int security = item.security;
    while (Boolean.TRUE.equals(withInherited) && (item.security & INHERIT) == INHERIT && item.parent != null
        && ITEMS.containsKey(item.parent)) {
      item = ITEMS.get(item.parent);
      merge(item.roles, crm);
      security = security & ~(ALL_USERS_VIEW | ALL_USERS_EDIT) | item.security & (ALL_USERS_VIEW | ALL_USERS_EDIT);
    }
    crm.setSecurity(Integer.valueOf(security));
    crm.setPublic((security & ALL_USERS_VIEW) != 0);
    return crm;
  }

  /** The role map's security becomes the item's security. */
  public void setRoleMap(Long id, ContentRoleMap roleMap, boolean applyToChildren) throws PrivilegeException, InvalidContentException {
    synchronized (ITEMS) {
      Item item = item(id);
      require(item, 3);
      setRoles(item, roleMap, applyToChildren);
    }
  }

  private static void setRoles(Item item, RoleMap roleMap, boolean applyToChildren) {
    item.roles = copy(roleMap, new RoleMap());
    item.security = item.roles.getSecurity().intValue();
    for (Item child : applyToChildren ? ITEMS.values() : Collections.<Item>emptyList()) {
      if (item.id.equals(child.parent)) {
        setRoles(child, roleMap, true);
      }
    }
  }

  /** Role maps belong to the item, so this is setRoleMap. */
  public void setRoleMapForAllVersions(Long id, ContentRoleMap roleMap, Boolean applyToChildren)
      throws PrivilegeException, InvalidContentException {
    setRoleMap(id, roleMap, Boolean.TRUE.equals(applyToChildren));
  }

  /** An empty map (security 0) when none was set. */
  public RoleMap getRestrictionMap(Long id) throws PrivilegeException, InvalidContentException {
    Item item = item(id);
    require(item, 3);
    return item.restrictions == null ? new RoleMap() : copy(item.restrictions, new RoleMap());
  }

  public void setRestrictionMap(Long id, RoleMap restrictionMap) throws PrivilegeException, InvalidContentException {
    Item item = item(id);
    require(item, 3);
    item.restrictions = copy(restrictionMap, new RoleMap());
  }
}
