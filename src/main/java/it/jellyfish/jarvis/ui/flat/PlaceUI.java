/*
 * Builds a row for one place result: a numbered name, a rating, an address with open status and
 * today's hours, an icon, and buttons for directions, calling and the website. Each optional part
 * appears only when the Place supplies it, and the call and web buttons are hidden otherwise.
 * Button clicks start activities through Scout's shared context. They use the place and the final
 * local strings captured when the row was built.
 */
package it.jellyfish.jarvis.ui.flat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.Place;
import it.jellyfish.googleapi.places.TimeTable;

import java.util.Date;

public final class PlaceUI {

   private PlaceUI() {
   }

   public static JarvisListView.Viewer getViewer(Place place, int i, Bitmap img) {
      return new PlaceViewer(place, i, img);
   }

   private static class PlaceViewer implements JarvisListView.Viewer {

      private Place place;
      private int index;
      private Bitmap img;

      public PlaceViewer(Place place, int i, Bitmap img) {
         this.place = place;
         this.index = i;
         this.img = img;
      }

      @Override
      public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {
         final View rowView = inflater.inflate(R.layout.place_view, parent, false);

         rowView.findViewById(R.id.main).setBackgroundResource(R.drawable.flat_background_white);

         TextView nameView = (TextView) rowView.findViewById(R.id.place_name);
         // The index passed to getViewer becomes a prefix, e.g. 3 and "Bar" give "3) Bar".
         nameView.setText(index + ") " + place.getName());
         nameView.setTypeface(FlatUI.getStdFont());

         TextView ratingView = (TextView) rowView.findViewById(R.id.votazione);
         // Without a rating the view keeps its layout text; with one it reads, e.g., "Voto:
         // 4.5/5".
         if (place.getRating() != null) {
            ratingView.setText("Voto: " + place.getRating() + "/5");
         }
         ratingView.setTypeface(FlatUI.getStdFont());

         TextView infoView = (TextView) rowView.findViewById(R.id.text);
         // Lines are added after the vicinity text in a fixed order: first the open-now status,
         // then today's hours.
         String text = place.getVicinity();
         if (place.getOpenNow() != null) {
            text += "\nAperto ora: ";
            if (place.getOpenNow())
               text += "SI!";
            else
               text += "no";
         }
         if (place.getTimeTables() != null) {
            String hours;
            Date now = new Date(System.currentTimeMillis());
            // Date.getDay returns 0 for Sunday through 6 for Saturday, so the timetable array must
            // hold seven entries in that order. A null entry means the place is closed that day.
            TimeTable time = place.getTimeTables()[now.getDay()];
            text += "\nOrario: ";
            if (time == null)
               text += "Oggi chiuso.";
            else {
               hours = time.getOpenFrom();
               // Hours are expected as four-digit strings such as "0930", which print as "09:30".
               // A string shorter than two characters makes substring throw.
               text += hours.substring(0, 2) + ":" + hours.substring(2);
               text += " - ";
               hours = time.getOpenTo();
               text += hours.substring(0, 2) + ":" + hours.substring(2);
            }
         }
         infoView.setText(text);
         infoView.setTypeface(FlatUI.getStdFont());

         ImageView iconView = (ImageView) rowView.findViewById(R.id.place_icon);
         iconView.setImageBitmap(img);

         rowView.findViewById(R.id.directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Directions open a navigation intent built from the place's coordinates, e.g.
               // "google.navigation:q=45.4,9.2".
               Intent directions = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + place.getLocation().getLatitude() + "," + place.getLocation().getLongitude()));
               Scout.getContext().startActivity(directions);
            }
         });

         ImageView actionView = (ImageView) rowView.findViewById(R.id.call);
         final String number = place.getPhoneNumber();
         // With no phone number, the call button is set to GONE, so it takes no space in the row.
         if (number == null) {
            actionView.setVisibility(View.GONE);
         } else {
            actionView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // If starting the dialer throws, the number is shown in a dialog instead. The
                  // dialog is titled with the place name and closed by its OK button.
                  try {
                     Intent dialer = new Intent("android.intent.action.DIAL");
                     dialer.setData(Uri.parse("tel:" + number));
                     Scout.getContext().startActivity(dialer);
                  } catch (Exception e) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(Scout.getContext());
                     builder.setTitle(place.getName());
                     builder.setMessage("Telefono: " + number);
                     builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                           dialog.dismiss();
                        }
                     });
                     builder.show();
                  }
               }
            });
         }

         // The same variable is reused for the website button, which opens the site URL in
         // whatever activity handles ACTION_VIEW for it.
         actionView = (ImageView) rowView.findViewById(R.id.web);
         final String web = place.getWebSite();
         if (web == null) {
            actionView.setVisibility(View.GONE);
         } else {
            actionView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  Intent browser = new Intent(Intent.ACTION_VIEW);
                  browser.setData(Uri.parse(web));
                  Scout.getContext().startActivity(browser);
               }
            });
         }
         return rowView;
      }
   }
}
