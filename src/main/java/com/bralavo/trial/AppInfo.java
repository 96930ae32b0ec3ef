/*
 * Read-only accessors describing an app; AccessGuard keeps one and hands it to
 * TrialChecker.verify.
 */
package com.bralavo.trial;

public interface AppInfo {
  public String getName ();
  public int getVersionCode ();
  public String getSignature ();
  public String getHash ();
  public String getToken ();
  public String getSource ();
}
