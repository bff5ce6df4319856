/*
 * Builds a row with an upper-cased title, a description and an optional image. The three-argument
 * generateViewer loads the image through WebRequest.getImage while the viewer is created, before
 * any row exists. The two-argument form passes no image. getView shows the image view only when a
 * bitmap is present.
 */
package it.jellyfish.jarvis.ui.flat;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.v2.JarvisListView;

import java.util.Locale;

public final class FreebaseUI {

   private FreebaseUI() {
   }

   public static JarvisListView.Viewer generateViewer(String title, String description) {
      return new FreebaseViewer(title, description, null);
   }

   public static JarvisListView.Viewer generateViewer(String title, String description, String imgUrl) {
      return new FreebaseViewer(title, description, WebRequest.getImage(imgUrl));
   }

   private static class FreebaseViewer implements JarvisListView.Viewer {

      String title;
      String description;
      Bitmap img;

      public FreebaseViewer(String title, String description, Bitmap img) {
         // title must not be null, because it is upper-cased here with Italian locale rules.
         this.title = title.toUpperCase(Locale.ITALIAN);
         this.description = description;
         this.img = img;
      }

      @Override
      public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {

         View rowView = inflater.inflate(R.layout.flat_view_freebase, parent, false);

         TextView titleView = (TextView) rowView.findViewById(R.id.freebase_title);
         titleView.setText(title);
         titleView.setTypeface(FlatUI.getStdFont());

         TextView descriptionView = (TextView) rowView.findViewById(R.id.freebase_description);
         descriptionView.setText(description);
         descriptionView.setTypeface(FlatUI.getStdFont());

         // Without a bitmap, the image view keeps the visibility set in the layout.
         if (img != null) {
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
            imageView.setImageBitmap(img);
            imageView.setVisibility(View.VISIBLE);
         }
         return rowView;
      }
   }
}
