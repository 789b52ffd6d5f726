/*
 * A plain stand-in for the analytics SDK, which is not served: the listener told when a session
 * has started.
 */
package com.flurry.android;

public interface b {

   void a();
}
