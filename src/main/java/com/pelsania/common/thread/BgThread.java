package com.pelsania.common.thread;

/**
 * A BgTask that runs on a thread of its own, named, rather than on the shared pool.
 */
public abstract class BgThread extends BgTask {
  public BgThread(String name) {
    super(name);
  }

  @Override
  public void execute() {
    new Thread(task(), mName).start();
  }
}
