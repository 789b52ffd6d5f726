/*
 * A plain stand-in for the analytics SDK, which is not served. It sends nothing: it keeps the
 * session state, the session properties and the logged events in memory and writes each to the
 * log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {

   private static final String TAG = "Analytics";
   private static boolean active;
   private static final Map<String, String> properties = new HashMap<>();
   private static final List<String> events = new ArrayList<>();

   private a() {}

   /**
    * Starts the session and tells the listener once it has started.
    */
   public static void a(Context context, b listener) {
      active = true;
      Log.i(TAG, "session started");
      listener.a();
   }

   /**
    * Whether a session is active.
    */
   public static boolean a() {
      return active;
   }

   public static void a(String eventName, Map<String, String> params) {
      String event = eventName + " " + params;
      events.add(event);
      Log.i(TAG, "event " + event);
   }

   public static void a(String key, String value) {
      properties.put(key, value);
      Log.i(TAG, "property " + key + "=" + value);
   }

   /**
    * Ends the session.
    */
   public static void b() {
      active = false;
      Log.i(TAG, "session ended");
   }

   /**
    * The logged events in order, each the event name, a space and its parameters.
    */
   public static List<String> events() {
      return events;
   }

   public static Map<String, String> properties() {
      return properties;
   }
}
