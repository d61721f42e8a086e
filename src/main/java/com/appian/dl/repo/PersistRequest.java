package com.appian.dl.repo;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class PersistRequest<T, I, V> {
  private final List<Mod<T, I, V>> mods;

  private PersistRequest(List<Mod<T, I, V>> mods) {
    // Builder passes an ImmutableList taken in ModsStep.mods, so getMods needs no further copy.
    this.mods = mods;
  }

  /**
   * The mods fix the request's types, so they are given first.
   */
  public static ModsStep builder() {
    return new ModsStep();
  }

  public List<Mod<T, I, V>> getMods() {
    return mods;
  }

  public static final class ModsStep {
    private ModsStep() {
    }

    public <T, I, V> Builder<T, I, V> mods(List<Mod<T, I, V>> mods) {
      // The copy is taken here, so changes to the caller's list after this call do not reach the
      // request; a null mod throws NullPointerException.
      return new Builder<T, I, V>(ImmutableList.copyOf(mods));
    }
  }

  public static final class Builder<T, I, V> {
    private final List<Mod<T, I, V>> mods;

    private Builder(List<Mod<T, I, V>> mods) {
      this.mods = mods;
    }

    public Builder<T, I, V> writeDurability(WriteDurabilityLevel level) {
      checkNotNull(level);
      return this;
    }

    public Builder<T, I, V> writeVisibility(WriteVisibilityLevel level) {
      checkNotNull(level);
      return this;
    }

    public PersistRequest<T, I, V> build() {
      return new PersistRequest<T, I, V>(mods);
    }
  }
}
