/*
 * Voice action that finds YouTube videos for a spoken query and offers them one at a time until
 * the user accepts one to play. Verify matches a command and chooses either a direct query or a
 * music mode that first asks for a search key. The host then alternates HasQuestion,
 * GetNextQuestion and Results, and finally calls PerformAction for the closing reply. The fields
 * query, list, index and selected carry the search cursor between those calls. YoutubeViewer is
 * the list row that embeds and plays the offered video.
 */
package it.evec.jarvis.actions.internet;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.youtube.YoutubeApi;
import it.jellyfish.googleapi.youtube.YoutubeVideo;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.language.natural.Rules;

import java.util.List;

public class YoutubeAction implements VerifyAction {
    /**
     * The {0} placeholder is captured as the attribute used for the query. The first and last
     * patterns capture nothing, so matching them leads Verify into music mode.
     */
    private static final String[] srules = new String[]{
            "* cerc|trova|ricerc|riprod|esegu su|con youtube",
            "* cerc|trova|ricerc|riprod|esegu su|con youtube {0}",
            "* cerc|trova|ricerc|riprod|esegu {0} su|con youtube",
            "* cerc|trova|ricerc|riprod|esegu il video di|de|su {0}",
            "video su youtube di|de|su {0}",
            "video di|de|su {0} su youtube ",
            "video di|de|su {0}",
            "* youtube *"
    };
    private String query;
    /**
     * Set when the user answers NO to the music-mode question; it makes HasQuestion stop and
     * PerformAction give the refusal reply.
     */
    private boolean isMusicAborted;
    private Rules rules = new Rules(srules);
    /**
     * index is the position in list of the video last offered, -1 before the first. selected is
     * the accepted position, -1 while none is accepted.
     */
    private int index, selected;
    /**
     * Search results, null until fetched. The fetch is lazy and happens in HasQuestion,
     * GetNextQuestion or Results, whichever runs first after a reset.
     */
    private List<YoutubeVideo> list;
    /**
     * Row of the video currently offered; Results plays it when the user accepts.
     */
    private YoutubeViewer lastVideo;
    /**
     * True while waiting for the user to supply a search key in music mode.
     */
    private boolean isMusic;

    /**
     * Sets the query directly and resets the cursor, so the next question re-runs the search and
     * starts from the first result.
     */
    public void setQuery(String query) {
        this.query = query;
        index = -1;
        selected = -1;
        list = null;
    }

    @Override
    public boolean Verify(String[] cmd) {
        boolean isMatch = false;
        // Both mode flags are cleared on every call, so music state from an earlier dialogue does
        // not carry over.
        isMusic = false;
        isMusicAborted = false;
        if (rules.Verify(cmd)) {
            // A rule with id above 0 that captured text sets a fresh query and resets the cursor.
            // Rule id 0, or a rule with no captured text, switches to music mode instead. In that
            // case query keeps its old value, because Results replaces it with the user's answer.
            if (rules.getRuleId() > 0) {
                index = -1;
                selected = -1;
                list = null;
                String[] attrs = rules.getAttributes();
                if (attrs.length == 0) {
                    isMusic = true;
                } else
                    query = attrs[0];
            } else
                isMusic = true;

            isMatch = true;
        } else {
            // Outside the rule set, the exact commands 'musica' and 'riproduci musica' also start
            // music mode.
            if (cmd.length == 1 && cmd[0].compareTo("musica") == 0) {
                isMusic = true;
                isMatch = true;
            }

            if (cmd.length == 2 && cmd[0].compareTo("riproduci") == 0 && cmd[1].compareTo("musica") == 0) {
                isMusic = true;
                isMatch = true;
            }
        }
        return isMatch;
    }

    @Override
    public String PerformAction() {
        // Four endings: music mode refused, nothing found, no video accepted, or a video accepted and already
        // sent to play.
        if (isMusicAborted)
            return JarvisListView.EasyList.fastListPrintEnd("Come vuole, " + Data.userTitle + ".");
        if (list == null)
            return JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma non ho trovato nessun video per " + query + ".");
        if (selected == -1)
            return JarvisListView.EasyList.fastListPrintEnd("Come preferisce, " + Data.userTitle);
        return "[";
    }

    @Override
    public boolean HasQuestion() {
        if (isMusicAborted)
            return false;

        if (isMusic)
            return true;

        // Questions continue while a music key is pending or no query is set. A missing list is
        // fetched here; when the search finds nothing, no question is asked. They also continue
        // while none is accepted and more remain. For example, with 3 results the questions stop
        // once index reaches 2, because 2+1 < 3 is false.
        if (query == null)
            return true;

        if (list == null && (list = YoutubeApi.getVideo(query)) == null)
            return false;

        if (selected == -1 && index + 1 < list.size())
            return true;

        return false;
    }

    @Override
    public String GetNextQuestion() {
        String nextQuestion = null;
        // Branch order mirrors HasQuestion: the music key first, then a missing query, then the
        // next result.
        if (isMusic) {
            Scout.getListView().addListElement("Inserire la chiave di ricerca per Youtube");
            nextQuestion = Data.userTitle + ", posso cercare la canzone che preferisce su Youtube. Cosa vuole che le cerchi?";
        } else if (query == null) {
            Scout.getListView().addListElement("Inserire la chiave di ricerca");
            nextQuestion = Data.userTitle + ", cosa devo cercare?";
        } else {
            if (list == null) {
                list = YoutubeApi.getVideo(query);
            }
            if (selected == -1) {
                // The index advances before the read, so from -1 the first question offers
                // position 0. HasQuestion's check that index+1 is below the size keeps the get in
                // range.
                index++;
                YoutubeVideo video = list.get(index);
                // Each offer builds a new row, which is added to the list view and kept in
                // lastVideo so an acceptance plays this one.
                lastVideo = new YoutubeViewer(video);
                Scout.getListView().addListElement(lastVideo);
                nextQuestion = Data.userTitle + ", vuole che le riproduca " + video.getTitle() + " o vado avanti?";
            }
        }
        return nextQuestion;
    }


    @Override
    public int Results(String[] cmd) {
        // In music mode a NO aborts. Any other reply is kept: query is cleared so the next block
        // takes the whole reply as the search key.
        if (isMusic) {
            if (BasicAction.VerifyNO(cmd)) {
                isMusic = false;
                isMusicAborted = true;
                return 0;
            }
            isMusic = false;
            query = null;
        }
        if (query == null) {
            // The merged words of the reply become the query, and the cursor resets so the next
            // HasQuestion fetches results for it.
            query = BasicAction.Merge(cmd);
            index = -1;
            selected = -1;
            list = null;
            return 0;
        }
        if (list == null) {
            list = YoutubeApi.getVideo(query);
        }
        if (selected == -1) {
            boolean ok = false;
            // A reply containing 'avanti' is never read as a yes, but a word starting with
            // riprodu, part or esegu still accepts. For example 'avanti riproduci' accepts the
            // offered video. 'avanti' alone leaves selected at -1, so the next question offers
            // index+1.
            if (!BasicAction.Contains(cmd, "avanti"))
                ok = BasicAction.VerifyOK(cmd);
            if (!ok) {
                for (int i = 0; i < cmd.length; i++) {
                    if (cmd[i].startsWith("riprodu") || cmd[i].startsWith("part") || cmd[i].startsWith("esegu")) {
                        ok = true;
                        break;
                    }
                }
            }
            if (ok) {
                // Setting selected ends the questions in HasQuestion and makes PerformAction
                // return its final reply.
                selected = index;
                lastVideo.play();
            }
        }
        return 0;
    }

    @Override
    public void Abort() {
        // Only the query is cleared. list, index and selected are reset when a new query is later
        // set by Verify, setQuery or Results.
        query = null;
    }

    @Override
    public String Info() {
        return "riprodurre video su youtube";
    }

    @Override
    public String GetTitle() {
        return "Ricerca su Youtube";
    }

    @Override
    public String GetHelpDescription() {
        return "Jarvis &egrave; in grado di cercare video su Youtube e anche di riprodurli!<br/>" +
                "Per farlo, ti basta dire:<br/>" +
                "<ul>" +
                "<li>Cerca Crozza nel paese delle meraviglie su youtube</li>" +
                "<li>Cerca su youtube sweet child of mine</li>" +
                "<li>Cerca il video di magic dei coldplay</li>" +
                "</ul>" +
                "E Jarvis eseguir&agrave; prontamente la ricerca!<br/>" +
                "<br/>" +
                "ATEENZIONE:<br/>" +
                "Per utilizzare questa funzionalit&agrave; &egrave; necessario " +
                "aver installato l'applicazione ufficiale di Youtube sul proprio dispositivo.";
    }

    @Override
    public int GetIcon() {
        return R.drawable.youtube;
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.YOUTUBE";
    }


    /**
     * List row for one result: it inflates its layout once, embeds a YouTube player view and cues
     * the video so play() can start it.
     */
    private class YoutubeViewer implements JarvisListView.Viewer {

        /**
         * Set before initialize is called, so a row never starts a second initialization.
         */
        private boolean hasInit = false;
        private YoutubeVideo video;
        private View rowView;
        private YouTubePlayer YPlayer;

        private static final String YoutubeDeveloperKey = "YOUR_YOUTUBE_API_KEY";

        public YoutubeViewer(YoutubeVideo video) {
            this.video = video;
            rowView = null;
        }

        @Override
        public View getView(JarvisListView.Viewer parent, LayoutInflater inflater, int pos, View convertView, ViewGroup vgroup) {
            // The inflated row is cached and returned on later calls, so convertView is not used
            // and each video keeps its own player view.
            if (rowView != null) return rowView;
            rowView = inflater.inflate(R.layout.youtube_view, vgroup, false);

            TextView title = (TextView) rowView.findViewById(R.id.title);

            // Flat UI loads its bold font from assets when the row is first inflated; otherwise
            // the shared standard font is used.
            if (FlatUI.isFlat()) {
                title.setTypeface(Typeface.createFromAsset(Scout.getContext().getAssets(), "Fonts/ProximaNova-Bold.otf"));
            } else {
                title.setTypeface(Data.stdFont);
            }
            title.setText(video.getTitle());

            YouTubePlayerView youTubeView = (YouTubePlayerView) rowView.findViewById(R.id.youtube_view);

            if (!hasInit)
            {
                hasInit = true;

                youTubeView.initialize(YoutubeDeveloperKey, new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult errorReason) {
                        // Recoverable errors show the library's error dialog on the main activity.
                        // Others appear as a long toast that includes the error text.
                        if (errorReason.isUserRecoverableError()) {
                            errorReason.getErrorDialog(MainActivity.act, MainActivity.RESULT_YOUTUBE_ERROR).show();
                        } else {
                            String errorMessage = String.format("Errore nella riproduzione del video di YouTube (%s)", errorReason.toString());
                            Toast.makeText(Scout.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        // A restored player is left as is; only a fresh one is stored and cued,
                        // which loads the video without starting it.
                        if (!wasRestored) {
                            YPlayer = player;
                            YPlayer.cueVideo(video.getVideoId());
                        }
                    }
                });
            }

            return rowView;
        }

        public void play() {
            // Does nothing until initialization has succeeded, so an acceptance that arrives
            // before the player is ready does not start playback.
            if (YPlayer != null)
                YPlayer.play();
        }
    }


}
