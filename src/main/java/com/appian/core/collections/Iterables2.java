package com.appian.core.collections;

import java.util.Iterator;

import com.google.common.collect.AbstractIterator;

/**
 * Iterable helpers missing from Guava.
 */
public final class Iterables2 {

  private Iterables2() {
  }

  /**
   * A function of two arguments.
   */
  public interface Function2<A, B, R> {
    R apply(A a, B b);
  }

  /**
   * Pairs the elements of two iterables by position and applies the function to each pair. The
   * result is lazy and ends with the shorter of the two.
   */
  public static <A, B, R> Iterable<R> zipWith(final Iterable<A> as, final Iterable<B> bs,
      final Function2<? super A, ? super B, ? extends R> f) {
    return new Iterable<R>() {
      @Override
      public Iterator<R> iterator() {
        final Iterator<A> ia = as.iterator();
        final Iterator<B> ib = bs.iterator();
        return new AbstractIterator<R>() {
          @Override
          protected R computeNext() {
            if (ia.hasNext() && ib.hasNext()) {
              return f.apply(ia.next(), ib.next());
            }
            return endOfData();
          }
        };
      }
    };
  }
}
