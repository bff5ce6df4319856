/*
 * Builds a list row for a calendar event: title, place, date, time and one or more notification
 * lines. generateViewer stores the values in a viewer, and getView inflates a fresh row on every
 * call, so rows added for extra notifications never pile up across calls. The first notification
 * goes into the layout's own text view. Each further one becomes a new horizontal icon-plus-text
 * row appended to the notifications layout.
 */
package it.jellyfish.jarvis.ui.flat;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;

import java.util.List;
import java.util.Locale;

public final class CalendarUI {

   private CalendarUI() {
   }

   public static JarvisListView.Viewer generateViewer(String location, String date, String time, String title, List<String> notifications) {
      return new CalendarViewer(location, date, time, title, notifications);
   }

   private static class CalendarViewer implements JarvisListView.Viewer {

      String title;
      String date;
      String time;
      String location;
      List<String> notifications;

      public CalendarViewer(String location, String date, String time, String title, List<String> notifications) {
         // A null title stays null and leaves the title view empty; other titles are upper-cased
         // with Italian locale rules.
         if (title != null) {
            this.title = title.toUpperCase(Locale.ITALIAN);
         }
         this.date = date;
         this.time = time;
         this.location = location;
         this.notifications = notifications;
      }

      @Override
      public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {

         View rowView = inflater.inflate(R.layout.flat_view_calendar, parent, false);

         TextView titleView = (TextView) rowView.findViewById(R.id.event_title);
         titleView.setText(title);
         titleView.setTypeface(FlatUI.getStdFont());

         TextView placeView = (TextView) rowView.findViewById(R.id.event_place);
         // A null or empty location becomes a placeholder. The field itself is overwritten, so
         // later getView calls see the placeholder too.
         if (location == null || location.compareTo("") == 0) {
            location = "Non impostato";
         }
         placeView.setText(location);
         placeView.setTypeface(FlatUI.getStdFont());

         TextView dateView = (TextView) rowView.findViewById(R.id.event_date);
         dateView.setText(date);
         dateView.setTypeface(FlatUI.getStdFont());

         TextView timeView = (TextView) rowView.findViewById(R.id.event_time);
         timeView.setText(time);
         timeView.setTypeface(FlatUI.getStdFont());

         TextView notifView = (TextView) rowView.findViewById(R.id.event_notif);
         notifView.setTypeface(FlatUI.getStdFont());

         // With null or no notifications, the notification view keeps whatever text the layout defines.
         if (notifications != null && !notifications.isEmpty()) {
            if (notifications.size() == 1) {
               notifView.setText(notifications.get(0));
            } else {
               // params gives the text of each extra row a 10dp left gap and a 10dp bottom gap;
               // pars gives each extra row only a 10dp bottom gap.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

               LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.notifications_layout);

               int dpValue = 10; // margin in dips
               // Dips become pixels by multiplying by the screen density, e.g. 10dp at density 2.0
               // gives 20px. The cast drops any fraction.
               float d = Scout.getContext().getResources().getDisplayMetrics().density;
               pars.setMargins(0, 0, 0, (int) (d * dpValue)); // margins in pixels
               params.setMargins((int) (d * dpValue), 0, 0, (int) (d * dpValue)); // margins in pixels

               // The first notification fills the layout's existing text view, so new views are
               // needed only from the second notification on.
               notifView = (TextView) rowView.findViewById(R.id.event_notif);
               notifView.setText(notifications.get(0));
               notifView.setTypeface(FlatUI.getStdFont());

               for (int i = 1; i < notifications.size(); i++) {
                  ImageView imageView = new ImageView(Scout.getContext());
                  imageView.setImageResource(R.drawable.flat_icon_msg1);
                  // Each new icon takes the layout parameters of the layout's own notification
                  // icon, so the extra icons match the size of the first one.
                  imageView.setLayoutParams(((ImageView) rowView.findViewById(R.id.notif_img)).getLayoutParams());

                  LinearLayout lLayout = new LinearLayout(Scout.getContext());
                  lLayout.setLayoutParams(pars);
                  lLayout.setOrientation(LinearLayout.HORIZONTAL);

                  TextView notifTime = new TextView(Scout.getContext());
                  notifTime.setTypeface(FlatUI.getStdFont());
                  notifTime.setLayoutParams(params);
                  notifTime.setText(notifications.get(i));
                  notifTime.setTextColor(Color.WHITE);
                  // These text views are built in code rather than from the layout, so their white
                  // 15sp styling is set here.
                  notifTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                  lLayout.addView(imageView);
                  lLayout.addView(notifTime);

                  layout.addView(lLayout);
               }
            }
         }
         return rowView;
      }
   }
}
