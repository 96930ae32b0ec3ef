package com.bralavo.trial;

/**
 * Creates the guard that BralaVoSdk.init runs, for the AppInfo that it is built with.
 */
public abstract class TaskFactory {

  private final AppInfo environment;

  public TaskFactory(AppInfo environment) {
    this.environment = environment;
  }

  public AppInfo getEnvironment() {
    return environment;
  }

  public abstract void verify();

  public abstract AccessGuard createTask(Object... params);
}
