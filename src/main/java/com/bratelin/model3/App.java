/*
 * Serializable app record keyed by app_id, with an enable or disable status, an ApplicationBean of
 * descriptive data and a table icon. Equality and the hash code use only app_id. A table is
 * represented as a pseudo-app with app_id TABLE_APP_ID (0). getTableApp builds a new one of these
 * with a fixed name and icon, while wrap copies a table's icon, id and status onto an existing
 * App. ApplicationBean holds the descriptive data, and its nested UrlsBean holds web, iOS and
 * Android links.
 */
package com.bratelin.model3;

import com.bratelin.model2.Table;

import java.io.Serializable;

public class App implements Serializable {

  public static final String STATUS_ENABLE = "enable";
  public static final String STATUS_DISABLE = "disable";
  /**
   * Reserved app_id given to every app built from a table.
   */
  public static final int TABLE_APP_ID = 0;
  private int app_id;
  private int table_id;
  private int application_id;
  //  应用状态（enable: 启用，disable:禁用）
  private String status;
  private ApplicationBean application;
  private Table.Icon icon;

  public App(int app_id) {
    this.app_id = app_id;
  }

  /**
   * Compares app_id only, so two apps built from different tables both have id 0 and are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    App app = (App) o;

    return app_id == app.app_id;

  }

  /**
   * Returns app_id itself, consistent with equals, so every table app hashes to 0.
   */
  @Override
  public int hashCode() {
    return app_id;
  }

  /**
   * Builds a table app: it creates an ApplicationBean named with the given string and sets app_id
   * to TABLE_APP_ID, leaving table_id at 0 and status null.
   */
  public App(String tableName) {
    this.application = new ApplicationBean(tableName);
    this.app_id = TABLE_APP_ID;
  }

  public int getApp_id() {
    return app_id;
  }

  public void setApp_id(int app_id) {
    this.app_id = app_id;
  }

  public int getTable_id() {
    return table_id;
  }

  public void setTable_id(int table_id) {
    this.table_id = table_id;
  }

  public int getApplication_id() {
    return application_id;
  }

  public void setApplication_id(int application_id) {
    this.application_id = application_id;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public ApplicationBean getApplication() {
    return application;
  }

  public void setApplication(ApplicationBean application) {
    this.application = application;
  }

  /**
   * Mutates and returns the given app, overwriting icon, app_id and table_id but leaving
   * application untouched. Status becomes enable only when the table's status equals STATUS_ENABLE
   * exactly. Any other string, such as "Enable", yields disable, and a null status throws
   * NullPointerException.
   */
  public static App wrap(Table table, App app) {
    app.icon = table.getIcon();
    app.app_id = TABLE_APP_ID;
    app.table_id = table.getTableId();
    if (table.getTable_app_status().equals(STATUS_ENABLE))
      app.setStatus(STATUS_ENABLE);
    else
      app.setStatus(STATUS_DISABLE);
    return app;
  }

  public Table.Icon getIcon() {
    return icon;
  }

  public void setIcon(Table.Icon icon) {
    this.icon = icon;
  }

  /**
   * Builds a new table app on each call, unlike wrap, which reuses its argument; status follows
   * the same exact-match enable rule.
   */
  public static App getTableApp(Table table) {

    // The String constructor supplies the ApplicationBean edited below, so getApplication is not
    // null here.
    App app = new App("表格");
    app.icon = table.getIcon();
    app.app_id = TABLE_APP_ID;
    app.table_id = table.getTableId();
    ApplicationBean applicationBean = app.getApplication();
    applicationBean.setIcon("res://drawable-hdpi/2130837970");
    app.setApplication(applicationBean);
    if (table.getTable_app_status().equals(STATUS_ENABLE))
      app.setStatus(STATUS_ENABLE);
    else
      app.setStatus(STATUS_DISABLE);
    return app;
  }



  /**
   * Descriptive application data; the int fields default to 0 and allowed_set_default to false
   * until set.
   */
  public static class ApplicationBean implements Serializable {
    private String domain;
    private int application_id;
    private String name;
    private String icon;
    private String description;
    private String version;
    private String published_on;
    private int install_num;
    private boolean allowed_set_default;
    private UrlsBean urls;

    public boolean isAllowed_set_default() {
      return allowed_set_default;
    }

    public void setAllowed_set_default(boolean allowed_set_default) {
      this.allowed_set_default = allowed_set_default;
    }

    public ApplicationBean(String name) {
      this.name = name;
    }

    public ApplicationBean() {
    }

    public String getDomain() {
      return domain;
    }

    public void setDomain(String domain) {
      this.domain = domain;
    }

    public int getApplication_id() {
      return application_id;
    }

    public void setApplication_id(int application_id) {
      this.application_id = application_id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getIcon() {
      return icon;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public String getPublished_on() {
      return published_on;
    }

    public void setPublished_on(String published_on) {
      this.published_on = published_on;
    }

    public int getInstall_num() {
      return install_num;
    }

    public void setInstall_num(int install_num) {
      this.install_num = install_num;
    }

    public UrlsBean getUrls() {
      return urls;
    }

    public void setUrls(UrlsBean urls) {
      this.urls = urls;
    }

    public static class UrlsBean implements Serializable {
      private String web;
      private String ios;
      private String android;

      public String getWeb() {
        return web;
      }

      public void setWeb(String web) {
        this.web = web;
      }

      public String getIos() {
        return ios;
      }

      public void setIos(String ios) {
        this.ios = ios;
      }

      public String getAndroid() {
        return android;
      }

      public void setAndroid(String android) {
        this.android = android;
      }
    }
  }




}
