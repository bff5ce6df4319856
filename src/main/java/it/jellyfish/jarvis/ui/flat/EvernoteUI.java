/*
 * Builds a list row showing a note's title and its HTML body. On each call, getView checks
 * FlatUI's global flat flag and inflates either the flat or the normal layout, each with its own
 * id constants for title and body. It then fills both parts the same way.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView;

public class EvernoteUI {
    private EvernoteUI(){}

    public static JarvisListView.Viewer generateViewer(String title, String text) {
        return new EvernoteViewer(title, text);
    }

    private static class EvernoteViewer implements JarvisListView.Viewer {

        protected String title;
        protected String text;

        private static final int FLAT_ID_VIEW = R.layout.flat_view_evernote;
        private static final int FLAT_ID_TITLE = R.id.note_title;
        private static final int FLAT_ID_TEXT = R.id.note_text;

        private static final int NORMAL_ID_VIEW = R.layout.evernote_view;
        private static final int NORMAL_ID_TITLE = R.id.simple_title_note;
        private static final int NORMAL_ID_TEXT = R.id.simple_text_note;

        public EvernoteViewer(String title, String text) {
            this.title = title;
            this.text = text;
        }

        @Override
        public View getView(JarvisListView.Viewer previous, LayoutInflater inflater, int jarvisType, View convertView, ViewGroup parent) {
            View rowView;

            // The flag is read each time a row is built, so a call to FlatUI.setFlat affects only
            // rows built after it.
            if(FlatUI.isFlat()){
                rowView = inflater.inflate(FLAT_ID_VIEW, parent, false);
                TextView titleView = (TextView) rowView.findViewById(FLAT_ID_TITLE);
                titleView.setText(title);

                WebView textView = (WebView)rowView.findViewById(FLAT_ID_TEXT);
                // The body is loaded as UTF-8 HTML with a null base URL, so relative links in the
                // note have no site to resolve against.
                textView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            } else {
                rowView = inflater.inflate(NORMAL_ID_VIEW, parent, false);
                TextView titleView = (TextView) rowView.findViewById(NORMAL_ID_TITLE);
                titleView.setText(title);

                WebView textView = (WebView)rowView.findViewById(NORMAL_ID_TEXT);
                textView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            }

            return rowView;
        }
    }
}
