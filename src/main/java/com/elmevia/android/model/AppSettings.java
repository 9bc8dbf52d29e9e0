package com.elmevia.android.model;

/**
 * The app's settings: which app's listings are searched, and where the search API answers.
 */
public class AppSettings {
  private static final AppSettings INSTANCE = new AppSettings();

  private int appId;
  private String baseUrl = "http://localhost:8080";

  public static AppSettings getInstance() {
    return INSTANCE;
  }

  public int getAppId() {
    return appId;
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }
}
