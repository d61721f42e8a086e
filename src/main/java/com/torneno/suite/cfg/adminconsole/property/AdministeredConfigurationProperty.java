package com.torneno.suite.cfg.adminconsole.property;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.torneno.suite.cfg.adminconsole.AdministeredConfiguration;
import com.google.common.base.Predicate;

/**
 * A setting of an administered configuration: its name, the value it has until an administrator
 * sets one, and an optional test that a new value must pass.
 */
public class AdministeredConfigurationProperty<T> {
  private final String name;
  private final T defaultValue;
  private final Predicate<T> validator;
  private AdministeredConfiguration configuration;

  public AdministeredConfigurationProperty(String name, T defaultValue, Predicate<T> validator) {
    this.name = checkNotNull(name);
    this.defaultValue = defaultValue;
    this.validator = validator;
  }

  public String getName() {
    return name;
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  /**
   * Throws IllegalArgumentException when the value fails the property's test.
   */
  public void validate(T value) {
    if (validator != null && !validator.apply(value)) {
      throw new IllegalArgumentException("Invalid value for " + name + ": " + value);
    }
  }

  /**
   * Called by the configuration the property is added to.
   */
  public void setConfiguration(AdministeredConfiguration configuration) {
    this.configuration = configuration;
  }

  public void setValueAsAdministrator(T value) {
    checkState(configuration != null, "property %s belongs to no configuration", name);
    configuration.setValueAsAdministrator(this, value);
  }
}
