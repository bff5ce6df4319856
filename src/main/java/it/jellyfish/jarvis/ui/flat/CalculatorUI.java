/*
 * Builds list rows that show a calculator expression above its result. generateViewer puts both
 * strings in a viewer. Each getView call inflates a new row from the calculator layout, ignoring
 * convertView and the previous viewer, and fills the two text views in the shared flat font.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;

public final class CalculatorUI {

   private CalculatorUI() {
   }

   public static JarvisListView.Viewer generateViewer(String expr, String result) {
      return new CalculatorViewer(expr, result);
   }

   private static class CalculatorViewer implements JarvisListView.Viewer {

      String expr;
      String result;

      public CalculatorViewer(String expr, String result) {
         this.expr = expr;
         this.result = result;
      }

      @Override
      public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {

         // Inflating with attachToRoot false lets the list add the row itself while the parent's
         // layout parameters still apply.
         View rowView = inflater.inflate(R.layout.flat_view_calculator, parent, false);

         TextView exprView = (TextView) rowView.findViewById(R.id.expression);
         exprView.setText(expr);
         exprView.setTypeface(FlatUI.getStdFont());

         TextView resultView = (TextView) rowView.findViewById(R.id.result);
         resultView.setText(result);
         resultView.setTypeface(FlatUI.getStdFont());

         return rowView;
      }
   }

}
