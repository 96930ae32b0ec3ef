/*
 * A single reset operation; ShimmerDrawable implements it to stop its animation and drop its
 * caches.
 */
package com.bralavo.trial;

public interface Resettable {
  void reset();
}
