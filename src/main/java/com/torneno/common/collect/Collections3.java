package com.torneno.common.collect;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Collections3 {
  private Collections3() {
  }

  /**
   * Applies the function to each element now (not lazily) and returns the results in a new,
   * mutable list.
   */
  public static <F, T> List<T> transformIntoNewArrayList(Collection<F> from, Function<? super F, ? extends T> function) {
    List<T> to = new ArrayList<T>(from.size());
    for (F f : from) {
      to.add(function.apply(f));
    }
    return to;
  }
}
