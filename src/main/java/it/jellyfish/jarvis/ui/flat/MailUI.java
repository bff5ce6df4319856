/*
 * Builds a row that sums up an email: recipient, sender, subject and body, each in the shared
 * font. The viewer holds the four strings passed to generateViewer until getView fills a freshly
 * inflated mail layout.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;

public final class MailUI {

   private MailUI() {
   }

   /**
    * The parameter order is recipient, body, subject, sender, and it matches the constructor, so
    * callers must pass values in that order.
    */
   public static JarvisListView.Viewer generateViewer(String dest, String msg, String subj, String sender) {
      return new MailViewer(dest, msg, subj, sender);
   }

   private static class MailViewer implements JarvisListView.Viewer {

      String dest;
      String msg;
      String subj;
      String sender;

      public MailViewer(String dest, String msg, String subj, String sender) {
         this.dest = dest;
         this.msg = msg;
         this.subj = subj;
         this.sender = sender;
      }

      @Override
      public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {

         View rowView = inflater.inflate(R.layout.flat_view_mail, parent, false);

         TextView destView = (TextView) rowView.findViewById(R.id.mail_dest);
         // Recipient, sender and subject get Italian prefixes through string concatenation, so a
         // null value shows as the text "null" after its prefix.
         destView.setText("A: " + dest);
         destView.setTypeface(FlatUI.getStdFont());

         TextView textView = (TextView) rowView.findViewById(R.id.mail_text);
         textView.setText(msg);
         textView.setTypeface(FlatUI.getStdFont());

         TextView senderView = (TextView) rowView.findViewById(R.id.mail_sender);
         senderView.setText("Da: " + sender);
         senderView.setTypeface(FlatUI.getStdFont());

         TextView subjView = (TextView) rowView.findViewById(R.id.mail_subj);
         subjView.setText("Oggetto: " + subj);
         subjView.setTypeface(FlatUI.getStdFont());

         return rowView;
      }
   }
}
