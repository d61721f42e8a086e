package com.torneno.common.config;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives code outside Spring the beans of the root application context. Defined as a bean of that
 * context, which hands itself over through {@link #setApplicationContext}.
 */
public class ApplicationContextHolder implements ApplicationContextAware {

  private static volatile ApplicationContext context;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    context = applicationContext;
  }

  /** The one bean of the given type in the root context. */
  public static <T> T getBean(Class<T> type) {
    if (context == null) {
      throw new IllegalStateException("The application context is not started");
    }
    return context.getBean(type);
  }
}
