package com.goldgov.nortalin.utils;

import java.util.List;
import java.util.Objects;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/** Stand-in for the maker's framework: texts of the MessageSource beans. */
@Component
public class MessageUtils {

  private static List<MessageSource> messageSources;

  public MessageUtils(List<MessageSource> messageSources) {
    MessageUtils.messageSources = messageSources;
  }

  public static String getMessage(String code) {
    return messageSources.stream()
        .map(source -> source.getMessage(code, null, null, LocaleContextHolder.getLocale()))
        .filter(Objects::nonNull).findFirst().orElse(code);
  }
}
