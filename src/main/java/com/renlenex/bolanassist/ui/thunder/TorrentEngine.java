/*
 * Defines the contract a torrent/magnet download engine must meet: setup, parsing a magnet link,
 * progress and status queries, stopping, and release. A Context reaches the engine through a
 * ContextProvider that the caller sets.
 */
package com.renlenex.bolanassist.ui.thunder;

import android.content.Context;

public abstract class TorrentEngine {
  /**
   * This stays null until setContextProvider is called.
   */
  protected ContextProvider contextProvider;

  public abstract void initEngine();

  public abstract void initConfig();

  public abstract String getProgress();

  public abstract boolean isDownloadFinished();

  public abstract boolean isDownloading();

  public abstract boolean parse(String magnetUrl);

  public abstract void stopTask();

  public abstract void release();

  public ContextProvider getContextProvider() {
    return contextProvider;
  }

  public void setContextProvider(final ContextProvider contextProvider) {
    this.contextProvider = contextProvider;
  }

  public interface ContextProvider {
    Context get();
  }
}
