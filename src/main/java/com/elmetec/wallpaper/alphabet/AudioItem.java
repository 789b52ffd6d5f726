/*
 * A parcelable that carries no data: writeToParcel writes nothing and the creator reads nothing,
 * so each unparceled item is a new empty instance.
 */
package com.elmetec.wallpaper.alphabet;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

   public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
      @Override
      public AudioItem createFromParcel(Parcel in) {
         return new AudioItem();
      }

      @Override
      public AudioItem[] newArray(int size) {
         return new AudioItem[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
   }
}
