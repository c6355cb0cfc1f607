/*
 * Supplies the reader engine's SystemInfo from one shared instance built in the static block; the
 * temp and network-cache paths both resolve to the app's cache directory.
 */
package com.miretix.app.reader.ebook.config;

import app.AppContext;

import java.io.File;

import org.geometerplus.zlibrary.core.util.SystemInfo;

/**
 * 系统配置，临时和网络缓存的目录配置
 */
public final class AppSystemInfo implements SystemInfo {
  public static final AppSystemInfo INSTANCE;

  @Override
  public String tempDirectory() {
    File file = AppContext.getContext().getCacheDir();
    String path = file.getPath();
    return path;
  }

  @Override
  public String networkCacheDirectory() {
    // Same folder as tempDirectory, so both kinds of file share it.
    File file = AppContext.getContext().getCacheDir();
    String path = file.getPath();
    return path;
  }

  private AppSystemInfo() {
  }

  static {
    AppSystemInfo instance = new AppSystemInfo();
    INSTANCE = instance;
  }
}
