/*
 * A single no-argument operation; AccessGuard.DENIED implements it by throwing.
 */
package com.bralavo.trial;

public interface Action {
  public void perform();
}
