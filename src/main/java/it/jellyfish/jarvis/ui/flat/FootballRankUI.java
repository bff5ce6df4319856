/*
 * Builds a football standings row. The eight column views in the layout get the shared font. The
 * map given to generateViewer then fills the row: each key is a view id in the inflated layout,
 * and its value is the text placed there.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;

import java.util.HashMap;

public final class FootballRankUI {

   private FootballRankUI() {
   }

   public static JarvisListView.Viewer generateViewer(HashMap<Integer, String> map) {
      return new FootballRankViewer(map);
   }

   private static class FootballRankViewer implements JarvisListView.Viewer {

      HashMap<Integer, String> map;

      public FootballRankViewer(HashMap<Integer, String> map) {
         this.map = map;
      }

      @Override
      public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {

         View rowView = inflater.inflate(R.layout.flat_view_soccerranking, parent, false);

         // These fixed views keep the text the layout gives them unless the map also has an entry
         // for their id.
         TextView teamNameView = (TextView) rowView.findViewById(R.id.team_name21);
         teamNameView.setTypeface(FlatUI.getStdFont());

         TextView pointsView = (TextView) rowView.findViewById(R.id.points21);
         pointsView.setTypeface(FlatUI.getStdFont());

         TextView playedView = (TextView) rowView.findViewById(R.id.played21);
         playedView.setTypeface(FlatUI.getStdFont());

         TextView wonView = (TextView) rowView.findViewById(R.id.won21);
         wonView.setTypeface(FlatUI.getStdFont());

         TextView drawView = (TextView) rowView.findViewById(R.id.draw21);
         drawView.setTypeface(FlatUI.getStdFont());

         TextView lostView = (TextView) rowView.findViewById(R.id.lost21);
         lostView.setTypeface(FlatUI.getStdFont());

         TextView goalsForView = (TextView) rowView.findViewById(R.id.gF21);
         goalsForView.setTypeface(FlatUI.getStdFont());

         TextView goalsAgainstView = (TextView) rowView.findViewById(R.id.gS21);
         goalsAgainstView.setTypeface(FlatUI.getStdFont());

         // A null map leaves the row as laid out. Each key must be the id of a TextView inside
         // this layout, or the cast or setText fails.
         if (map != null) {
            String text;
            for (int id : map.keySet()) {
               text = map.get(id);
               TextView view = (TextView) rowView.findViewById(id);
               view.setText(text);
               view.setTypeface(FlatUI.getStdFont());
            }
         }
         return rowView;
      }
   }
}
