package com.goldgov.nortalin.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/** Stand-in for the maker's framework: beans of the running program. */
@Component
public class SpringBeanUtils implements ApplicationContextAware {

  private static ApplicationContext context;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    context = applicationContext;
  }

  public static <T> T getBean(Class<T> type) {
    return context.getBean(type);
  }
}
