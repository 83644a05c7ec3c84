package com.pelsania.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a pooled worker thread, then onPostExecute on the main thread. It may be
 * started from any thread: the hand-off goes through the main looper, not the caller's.
 */
public abstract class BgTask {
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
  private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  final String mName;

  public BgTask() {
    this(null);
  }

  public BgTask(String name) {
    mName = name;
  }

  protected abstract void doInBackground();

  protected void onPostExecute() {
  }

  /**
   * Lets the code that started the task tell it something, e.g. that its screen has gone. Does
   * nothing unless a subclass overrides it.
   */
  public void notifyEvent(Object param) {
  }

  public void execute() {
    EXECUTOR.execute(task());
  }

  Runnable task() {
    return new Runnable() {
      @Override
      public void run() {
        if (mName != null) {
          Thread.currentThread().setName(mName);
        }
        doInBackground();
        MAIN_HANDLER.post(new Runnable() {
          @Override
          public void run() {
            onPostExecute();
          }
        });
      }
    };
  }
}
