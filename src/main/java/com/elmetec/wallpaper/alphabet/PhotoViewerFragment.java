package com.elmetec.wallpaper.alphabet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the detail screen: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {

   private static final String ARG_PATH = "path";
   private static final String ARG_TITLE = "title";
   private static final String ARG_CAPTION = "caption";
   /**
    * Kept up to date by setCaptionVisible, so a recreated page shows the current state.
    */
   private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";
   private AsyncImageLoader loader;


   public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, AsyncImageLoader loader) {
      PhotoViewerFragment fragment = new PhotoViewerFragment();
      Bundle args = new Bundle();
      args.putString(ARG_PATH, assetPath);
      args.putString(ARG_TITLE, title);
      args.putString(ARG_CAPTION, caption);
      args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
      fragment.setArguments(args);
      fragment.loader = loader;
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.photo_viewer, container, false);
      Bundle args = getArguments();
      // A page recreated by the system has lost the screen's loader.
      if(this.loader == null) {
         this.loader = AsyncImageLoader.create(getActivity());
      }

      ImageView image = (ImageView)view.findViewById(R.id.photo_image);
      String path = args.getString(ARG_PATH);
      image.setTag(path);
      BitmapDrawable drawable = this.loader.load(path, new ThumbnailTask(image, path));
      if(drawable != null) {
         image.setImageDrawable(drawable);
         image.setTag(null);
      }

      // The long press reaches the activity's onCreateContextMenu and onContextItemSelected.
      registerForContextMenu(image);
      ((TextView)view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
      ((TextView)view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
      showCaption(view.findViewById(R.id.caption_area), args.getBoolean(ARG_CAPTIONS_VISIBLE));
      return view;
   }

   public void setCaptionVisible(boolean visible, boolean animate) {
      getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
      View view = getView();
      if(view != null) {
         View captionArea = view.findViewById(R.id.caption_area);
         showCaption(captionArea, visible);
         if(animate) {
            // A hidden caption stays laid out (INVISIBLE), so the fade out still draws.
            captionArea.post(new AnimationStarter(captionArea, AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out)));
         }
      }
   }

   private static void showCaption(View captionArea, boolean visible) {
      captionArea.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
   }
}
