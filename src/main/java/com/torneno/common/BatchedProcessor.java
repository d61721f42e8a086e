package com.torneno.common;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Queues items and, on a fixed delay, hands them in batches to a function run by a set number of
 * workers. Each batch's result or failure goes to the callback. Closing stops the workers and
 * processes what is still queued.
 */
public class BatchedProcessor<I, O> implements Closeable {
  private static final Logger LOG = Logger.getLogger(BatchedProcessor.class);

  private final String name;
  private final String itemName;
  private final Function<List<I>, O> function;
  private final int batchSize;
  private final BlockingQueue<I> queue;
  private final FutureCallback<? super O> callback;
  private final ScheduledExecutorService executor;

  private BatchedProcessor(Builder<I, O> b) {
    this.name = b.name;
    this.itemName = b.itemName;
    this.function = b.function;
    this.batchSize = b.batchSize;
    this.queue = new LinkedBlockingQueue<I>(b.maxQueueSize);
    this.callback = b.callback;
    this.executor = Executors.newScheduledThreadPool(b.concurrentExecutes,
        new ThreadFactoryBuilder().setNameFormat(name + " %d").setDaemon(true).build());
    Runnable worker = new Runnable() {
      @Override
      public void run() {
        processQueued();
      }
    };
    for (int i = 0; i < b.concurrentExecutes; i++) {
      executor.scheduleWithFixedDelay(worker, b.delay, b.delay, b.delayUnit);
    }
  }

  /**
   * Queues the item. When the queue is full the item is dropped and a warning is logged.
   */
  public void add(I item) {
    if (!queue.offer(item)) {
      LOG.warn(name + ": queue full, dropped a " + itemName);
    }
  }

  /**
   * Takes batches of at most the batch size off the queue until it is empty.
   */
  private void processQueued() {
    List<I> batch = new ArrayList<I>(batchSize);
    while (queue.drainTo(batch, batchSize) > 0) {
      O result;
      try {
        result = function.apply(batch);
      } catch (Throwable t) {
        notifyFailure(t);
        batch = new ArrayList<I>(batchSize);
        continue;
      }
      try {
        if (callback != null) {
          callback.onSuccess(result);
        }
      } catch (Throwable t) {
        LOG.error(name + ": callback failed", t);
      }
      batch = new ArrayList<I>(batchSize);
    }
  }

  private void notifyFailure(Throwable t) {
    if (callback == null) {
      LOG.error(name + ": failed to process a batch of " + itemName, t);
      return;
    }
    try {
      callback.onFailure(t);
    } catch (Throwable t2) {
      LOG.error(name + ": callback failed", t2);
    }
  }

  /**
   * Stops the workers, waiting for a running batch, then processes what is still queued.
   */
  @Override
  public void close() {
    executor.shutdown();
    try {
      executor.awaitTermination(1, TimeUnit.MINUTES);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    processQueued();
  }

  public static class Builder<I, O> {
    private final String name;
    private final String itemName;
    private final Function<List<I>, O> function;
    private int batchSize = 100;
    private int maxQueueSize = Integer.MAX_VALUE;
    private int concurrentExecutes = 1;
    private long delay = 1;
    private TimeUnit delayUnit = TimeUnit.SECONDS;
    private FutureCallback<? super O> callback;

    /**
     * The name labels the workers and the log; the item name says what is queued.
     */
    public Builder(String name, String itemName, Function<List<I>, O> function) {
      this.name = checkNotNull(name);
      this.itemName = checkNotNull(itemName);
      this.function = checkNotNull(function);
    }

    /**
     * At most batchSize items go to one function call; at most maxQueueSize wait in the queue.
     */
    public Builder<I, O> queueSizes(int batchSize, int maxQueueSize) {
      checkArgument(batchSize > 0 && maxQueueSize >= batchSize);
      this.batchSize = batchSize;
      this.maxQueueSize = maxQueueSize;
      return this;
    }

    public Builder<I, O> concurrentExecutes(int workers) {
      checkArgument(workers > 0);
      this.concurrentExecutes = workers;
      return this;
    }

    public Builder<I, O> processWithFixedDelay(long delay, TimeUnit unit) {
      checkArgument(delay > 0);
      this.delay = delay;
      this.delayUnit = checkNotNull(unit);
      return this;
    }

    public Builder<I, O> onResults(FutureCallback<? super O> callback) {
      this.callback = callback;
      return this;
    }

    public BatchedProcessor<I, O> build() {
      return new BatchedProcessor<I, O>(this);
    }
  }
}
