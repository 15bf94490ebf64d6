/*
 * Collects breadcrumb fields through chained setters that each return this builder, then build()
 * passes all six to the Breadcrumb constructor. Setters may run in any order or repeat, and the
 * last value wins; unset fields stay null.
 */
package io.sentry.event;

import java.util.Date;
import java.util.Map;

/**
 * Breadcrumb builder for builder pattern
 */
public class BreadcrumbBuilder {
  private Breadcrumb.Type type;
  private Date timestamp;
  private Breadcrumb.Level level;
  private String message;
  private String category;
  private Map<String, String> data;

  public BreadcrumbBuilder setType(Breadcrumb.Type type) {
    this.type = type;
    return this;
  }

  public BreadcrumbBuilder setTimestamp(Date timestamp) {
    // Copies the date so later changes to the caller's Date don't reach the builder; a null
    // argument throws NullPointerException.
    this.timestamp = new Date(timestamp.getTime());
    return this;
  }

  public BreadcrumbBuilder setLevel(Breadcrumb.Level level) {
    this.level = level;
    return this;
  }

  public BreadcrumbBuilder setMessage(String message) {
    this.message = message;
    return this;
  }

  public BreadcrumbBuilder setCategory(String category) {
    this.category = category;
    return this;
  }

  public BreadcrumbBuilder setData(Map<String, String> data) {
    // Keeps the caller's map reference, not a copy.
    this.data = data;
    return this;
  }

  public Breadcrumb build() {
    return new Breadcrumb(type, timestamp, level, message, category, data);
  }
}
