/*
 * Loads bitmaps from app assets on a worker thread, caches them as soft references and delivers
 * drawables to callbacks through a Handler. load answers from the cache when it can; otherwise it
 * queues an ImageRequest and makes sure a worker is running. The worker pulls requests through
 * takeRequest under the loader's lock, decodes each with BitmapDecoder, stores the result and
 * posts the callback. When the queue empties, takeRequest swaps in an unstarted thread that the
 * next load starts.
 */
package com.elmetec.wallpaper.alphabet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncImageLoader {

   private static final String TAG = AsyncImageLoader.class.getName();
   final BitmapCache cache;
   /**
    * Held weakly so queued work does not keep the Context alive; once it is collected, the
    * remaining requests are dropped with no callback.
    */
   private WeakReference<Context> contextRef = null;
   private Thread loaderThread;
   private final ImageLoadTask loaderTask;
   private final Handler mainHandler;
   /**
    * Guarded by this loader's lock, shared by load and takeRequest.
    */
   private final ArrayList<ImageRequest> pendingRequests;


   private AsyncImageLoader(BitmapCache cache, Context context) {
      // The no-argument Handler binds to the calling thread's Looper, so create must run on a
      // thread that has one, and every callback is posted back to that thread.
      this.mainHandler = new Handler();
      this.loaderTask = new ImageLoadTask();
      this.loaderThread = new Thread(this.loaderTask);
      this.cache = cache;
      this.pendingRequests = new ArrayList<>();
      this.contextRef = new WeakReference<>(context);
   }

   public static AsyncImageLoader create(Context context) {
      return new AsyncImageLoader(new MemoryBitmapCache(), context);
   }

   /**
    * Returns a drawable at once on a usable cache hit; otherwise it returns null, and the callback
    * gets the drawable later if the asset decodes.
    */
   public final synchronized BitmapDrawable load(String assetPath, AsyncImageLoader.LoadCallback callback) {
      if(this.cache.containsBitmap(assetPath)) {
         Bitmap bitmap = this.cache.getBitmap(assetPath);
         // A present key can still yield null once its soft reference has been cleared, and the
         // asset is then queued to load again.
         if(bitmap != null) {
            return new BitmapDrawable(bitmap);
         }
      }

      AsyncImageLoader.ImageRequest request = this.new ImageRequest(assetPath, callback);
      this.pendingRequests.add(request);
      if(this.loaderThread.getState() == Thread.State.NEW) {
         this.loaderThread.start();
         return null;
      } else {
         // A thread that ended without reaching takeRequest's replacement, for example after an
         // exception in run, is replaced and started here; a running worker just picks up the new
         // request.
         if(this.loaderThread.getState() == Thread.State.TERMINATED) {
            this.loaderThread = new Thread(this.loaderTask);
            this.loaderThread.start();
         }

         return null;
      }
   }

   /**
    * The worker's next request; with none left the worker ends and a fresh thread waits, so a
    * request queued as it ends is not left behind.
    */
   private synchronized ImageRequest takeRequest() {
      if(this.pendingRequests.isEmpty()) {
         this.loaderThread = new Thread(this.loaderTask);
         return null;
      }
      return this.pendingRequests.remove(0);
   }

   protected interface BitmapCache {

      Bitmap getBitmap(String key);

      void putBitmap(String key, Bitmap bitmap);

      boolean containsBitmap(String key);
   }

   public interface LoadCallback {

      void onBitmapLoaded(BitmapDrawable drawable);
   }

   protected static final class MemoryBitmapCache implements AsyncImageLoader.BitmapCache {

      /**
       * Soft references let the collector reclaim bitmaps under memory pressure while the key
       * stays in the map.
       */
      private final HashMap<String, SoftReference<Bitmap>> entries = new HashMap<>();


      public MemoryBitmapCache() {}

      @Override
      public final synchronized boolean containsBitmap(String key) {
         return this.entries.containsKey(key);
      }

      @Override
      public final synchronized Bitmap getBitmap(String key) {
         // Every caller checks containsBitmap first, and no key is ever removed, so the lookup
         // finds an entry.
         return this.entries.get(key).get();
      }

      @Override
      public final synchronized void putBitmap(String key, Bitmap bitmap) {
         this.entries.put(key, new SoftReference<>(bitmap));
      }
   }

   final class ImageLoadTask implements Runnable {

      private ImageLoadTask() {}

      @Override
      public final void run() {
         // Every thread built here shares this one task, so this lock lets only one of them run
         // the loop at a time.
         synchronized(this) {
            while(true) {
               final ImageRequest request = takeRequest();
               if(request == null) {
                  break;
               }

               // already cached: deliver on the main thread
               if(cache.containsBitmap(request.assetPath) && cache.getBitmap(request.assetPath) != null) {
                  mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if(request.callback != null) {
                           // Read again on the main thread because the bitmap may have been
                           // reclaimed since the check; in that case no callback runs.
                           Bitmap bitmap = cache.getBitmap(request.assetPath);
                           if(bitmap != null) {
                              request.callback.onBitmapLoaded(new BitmapDrawable(bitmap));
                           }
                        }
                     }
                  });
                  continue;
               }

               Context context = null;
               if(contextRef != null) {
                  context = contextRef.get();
               }

               // Without a Context the request is consumed and dropped.
               if(context != null) {
                  try {
                     InputStream stream = context.getResources().getAssets().open(request.assetPath);
                     try {
                        Bitmap bitmap = BitmapDecoder.decode(stream);
                        if(bitmap != null) {
                           cache.putBitmap(request.assetPath, bitmap);
                           // Unlike the cache-hit paths, this drawable is given the context's
                           // Resources, which set its target density.
                           final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                           mainHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                 if(request.callback != null) {
                                    request.callback.onBitmapLoaded(drawable);
                                 }
                              }
                           });
                        }
                     } finally {
                        // Closes the asset even when decoding throws.
                        stream.close();
                     }
                  } catch(IOException e) {
                     // unreadable asset: skip this request
                  }
               }
            }
         }
      }
   }

   final class ImageRequest {

      final String assetPath;
      final AsyncImageLoader.LoadCallback callback;


      public ImageRequest(String assetPath, AsyncImageLoader.LoadCallback callback) {
         this.assetPath = assetPath;
         this.callback = callback;
      }
   }
}
