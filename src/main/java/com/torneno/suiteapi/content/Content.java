package com.torneno.suiteapi.content;

import com.torneno.kougar.mapper.Transient;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * An item of the content engine: a folder, a rule ... One object is one version of the item.
 * Type and subtype are fixed by the class; everything particular to a kind of item is kept in the
 * attributes map.
 */
public class Content implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Security bits that a new item starts with. */
  private static final int DEFAULT_SECURITY = 15;
  /** Visibility bits that a new item starts with: bit 2 lists the item to designers, bit 4 locks it. */
  private static final int DEFAULT_VISIBILITY = 3;

  private final Integer type;
  private final Integer subtype;
  private Long id;
  private Integer versionId;
  private String uuid;
  private String name;
  private String description;
  private String displayName;
  private Long parent;
  private String parentName;
  private String creator;
  private Timestamp createdTimestamp;
  private int security = DEFAULT_SECURITY;
  private int visibility = DEFAULT_VISIBILITY;
  private Map<String, Object> attributes = new HashMap<String, Object>();
  private ContentRoleSet roleSet;

  protected Content(int type, int subtype) {
    this.type = Integer.valueOf(type);
    this.subtype = Integer.valueOf(subtype);
  }

  public Integer getType() {
    return type;
  }

  public Integer getSubtype() {
    return subtype;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  /** The number of this version, from 1. */
  public Integer getVersionId() {
    return versionId;
  }

  public void setVersionId(Integer versionId) {
    this.versionId = versionId;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /** The name as shown to the user: the localized name once localized, else the name. */
  @Transient
  public String getDisplayName() {
    return displayName == null ? name : displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public Long getParent() {
    return parent;
  }

  public void setParent(Long parent) {
    this.parent = parent;
  }

  /** The path of the parent folder, names joined with '/'. */
  public String getParentName() {
    return parentName;
  }

  public void setParentName(String parentName) {
    this.parentName = parentName;
  }

  /** The user who created this version. */
  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  /** When this version was created. */
  public Timestamp getCreatedTimestamp() {
    return createdTimestamp;
  }

  public void setCreatedTimestamp(Timestamp createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  public int getSecurity() {
    return security;
  }

  public void setSecurity(int security) {
    this.security = security;
  }

  public void addSecurity(int bits) {
    setSecurity(getSecurity() | bits);
  }

  public void removeSecurity(int bits) {
    setSecurity(getSecurity() & ~bits);
  }

  public int getVisibility() {
    return visibility;
  }

  public void setVisibility(int visibility) {
    this.visibility = visibility;
  }

  /** Whether all the given visibility bits are set. */
  public boolean visibilityContains(int bits) {
    return (visibility & bits) == bits;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }

  public void setAttributes(Map<String, Object> attributes) {
    this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
  }

  /** What the user who read this item may do with it, when the reader set it. */
  @Transient
  public ContentRoleSet getRoleSet() {
    return roleSet;
  }

  public void setRoleSet(ContentRoleSet roleSet) {
    this.roleSet = roleSet;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[id=" + id + ", name=" + name + ", uuid=" + uuid + ", version=" + versionId + "]";
  }
}
