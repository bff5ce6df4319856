/*
 * Handles spoken Italian commands for Twitter: it either reads tweets (home timeline, a hashtag, a
 * free-text search, or the posts of a followed user) or posts a new tweet after the text is
 * dictated and confirmed. Verify picks the action from pattern rules and resets the conversation;
 * HasQuestion, GetNextQuestion and Results then advance the shared stato field; PerformAction acts
 * on whatever state was reached. HasQuestion must run after Verify so that stato leaves INIT, or
 * PerformAction returns null. Fetched tweets stay in an iterator so later "more" requests can
 * print the next five, and the static helpers render each tweet with its author's profile image
 * into the Scout list view.
 */
package it.evec.jarvis.actions.webRequests;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.InsertLongText;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.TwitterUtil;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SocialUI;
import it.jellyfish.language.natural.Rules;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class Twitter implements VerifyAction, MoreAction {

    /**
     * Order matters: Verify maps the index of the matching pattern to a search type, so moving a
     * pattern changes which search runs. The {0} slot is the text read back through getAttributes.
     */
    private static final String[] srules_controllo = {
            "* cosa|che * su|da twitter",
            "* leggi|dimmi|scarica|controll|cerca * twitter",
            "* leggi|dimmi|scarica|controll|cerca * tweet",
            "* leggi|dimmi|scarica|controll|cerca * tweet di {0}",
            "* leggi|dimmi|scarica|controll|cerca * tweet con? hashtag {0}",
            "* leggi|dimmi|scarica|controll|cerca * hashtag {0}",
            "* leggi|dimmi|scarica|controll|cerca * twitter|tweet con|su {0}",
            "* leggi|dimmi|scarica|controll|cerca * twitter|tweet {0}",
    };

    /**
     * Any match here means a post request; the patterns capture nothing, because the tweet text is
     * dictated afterwards.
     */
    private static final String[] srules_scrivi = {
            "* tweet|tweet|twitt",
            "* posta|scrivi|fai|digita un? nuovo? tweet",
            "* posta|scrivi|fai|digita un nuovo post su tweet",
    };

    /**
     * Checked only by doMore, to request the next page of an earlier read.
     */
    private static final String[] srules_more = {
            "* ancora|altr|successiv *",
    };

    private Rules rules_controllo = new Rules(srules_controllo);
    private Rules rules_scrivi = new Rules(srules_scrivi);
    private Rules rules_more = new Rules(srules_more);

    /**
     * Conversation state: INIT after Verify, then LOGOUT, ESEGUI, or GET_TEXT, GET_TEXT2, CONFIRM
     * and then ESEGUI or ABORT for a post.
     */
    private Stato stato;
    private Azione azione;
    private InsertLongText longText = new InsertLongText();

    private TipoRicerca tipoRicerca;
    private String text;
    /**
     * Remaining tweets of the last read; null means PerformAction must query Twitter again instead
     * of paging.
     */
    private Iterator<Status> stati;

    public boolean Verify(String[] cmd) {
        // Reset on every match attempt so that a previous conversation's state cannot carry into
        // the new command.
        stato = Stato.INIT;
        if(rules_controllo.Verify(cmd)){
            azione = Azione.CONTROLLA;
            // Rules 0 to 2 carry no attribute and read the home timeline; for example, a match on
            // rule 3 with attribute "mario" gives a UTENTE search for "mario".
            switch (rules_controllo.getRuleId()){
                case 0:
                case 1:
                case 2:
                    tipoRicerca = TipoRicerca.TIMELINE;
                    break;
                case 3:
                    tipoRicerca = TipoRicerca.UTENTE;
                    text = rules_controllo.getAttributes()[0];
                    break;
                case 4:
                case 5:
                    tipoRicerca = TipoRicerca.HASHTAG;
                    text = rules_controllo.getAttributes()[0];
                    break;
                case 6:
                case 7:
                    tipoRicerca = TipoRicerca.GENERICA;
                    text = rules_controllo.getAttributes()[0];
                    break;
            }
            // Dropping old results forces a fresh query rather than continuing a previous page.
            stati = null;
            return true;
        }
        else{
            // Post rules are tried only when no read rule matched, so a sentence fitting both is
            // treated as a read.
            if(rules_scrivi.Verify(cmd)){
                azione = Azione.SCRIVI;
                return true;
            }
            else
                return false;
        }
    }

    /**
     * Builds the spoken reply, which ends with "[", and also adds visible entries to the list
     * view. It returns null when no branch fits, for example when stato is still INIT or a post is
     * still collecting text.
     */
    public String PerformAction() {
        String ret = null;
        // LOGOUT is set only by HasQuestion when the TwitterLogin preference is false.
        if(stato==Stato.LOGOUT){
            Scout.getListView().addListElement("Login a Twitter non effettuato.");
            ret = "Mi spiace, "+Data.userTitle+", ma non ha ancora eseguito il login a twitter.[";
        }
        else{
            if(azione == Azione.SCRIVI && stato == Stato.ABORT){
                Scout.getListView().addListElement("Tweet annullato.");
                ret = "Come preferisce, "+Data.userTitle+".[";
            }
            else{
                // OAuth credentials come from the default shared preferences, with empty strings
                // when they were never stored.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Scout.getContext());
                String token = prefs.getString("TWITTER_OAUTH_TOKEN", "");
                String tokenSecret = prefs.getString("TWITTER_OAUTH_TOKEN_SECRET", "");
                AccessToken accessToken = new AccessToken(token, tokenSecret);
                // Only reachable after Results has accepted the confirmation and set ESEGUI.
                if(azione == Azione.SCRIVI && stato == Stato.ESEGUI){
                    try {
                        // For example, "ciao hashtag pizza" becomes "ciao #pizza".
                        String tweet = transformToTweetText(text);
                        twitter4j.Twitter twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken);
                        Status status = twitter.updateStatus(tweet);
                        printStatus(status);
                        ret = "Ho fatto, "+Data.userTitle+"[";
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        Scout.getListView().addListElement("Errore nell'invio del tweet!");
                        ret = "Questo è imbarazzante, "+Data.userTitle+", ma non sono riuscito a mandare il tweet.[";
                    }
                }
                else if(azione == Azione.CONTROLLA && stato == Stato.ESEGUI){
                    // Set only if a read already ran since the last Verify; the next five are
                    // printed without a new request.
                    if(stati != null){
                        printStatus(stati, 5);
                        ret = "Ecco i successivi, "+Data.userTitle+"[";
                    }
                    else{
                        try {
                            stati = null;
                            twitter4j.Twitter twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken);
                            if(tipoRicerca==TipoRicerca.TIMELINE){
                                stati = twitter.getHomeTimeline().iterator();
                            }
                            if(tipoRicerca==TipoRicerca.HASHTAG){
                                // Both hashtag and free-text searches are limited to
                                // Italian-language tweets through setLang.
                                Query query = new Query("#"+text);
                                query.setLang("it");
                                QueryResult ris = twitter.search(query);
                                stati = ris.getTweets().iterator();
                            }
                            if(tipoRicerca==TipoRicerca.GENERICA){
                                Query query = new Query(text);
                                query.setLang("it");
                                QueryResult ris = twitter.search(query);
                                stati = ris.getTweets().iterator();
                            }
                            if(tipoRicerca==TipoRicerca.UTENTE){
                                User to_sel = null;
                                // Only the first page of friends is fetched (cursor -1), and the
                                // match takes the first friend whose screen name or display name
                                // contains the spoken text, in any case.
                                List<User> amici = twitter.getFriendsList(twitter.getId(), -1);
                                for (User user : amici) {
                                    // Matching is a case-insensitive substring test, so "ross"
                                    // would select a friend named "Mario Rossi". The first friend
                                    // that matches wins.
                                    if(user.getScreenName().toLowerCase().contains(text.toLowerCase()) | user.getName().toLowerCase().contains(text.toLowerCase())){
                                        to_sel = user;
                                        break;
                                    }
                                }
                                if(to_sel == null){
                                    String notFound = "Mi spiace, "+Data.userTitle+", ma non sono riuscito a trovare "+text+".";
                                    Scout.getListView().addListElement(notFound);
                                    // Returns early with stati still null, so a following "more"
                                    // request performs a new query rather than paging.
                                    return notFound+"[";
                                }
                                else{
                                    // Uses the search operator "from:" with the friend's screen
                                    // name instead of reading that user's timeline, and keeps the
                                    // Italian language filter.
                                    Query query = new Query("from:"+to_sel.getScreenName());
                                    query.setLang("it");
                                    QueryResult ris = twitter.search(query);
                                    stati = ris.getTweets().iterator();
                                }
                            }
                            // Prints at most five tweets; the iterator keeps the rest for later
                            // calls.
                            printStatus(stati, 5);
                            ret = "Ho eseguito la ricerca, "+Data.userTitle+"[";
                        } catch (TwitterException e) {
                            e.printStackTrace();
                            Scout.getListView().addListElement("Errore nella ricerca dei tweet!");
                            ret = "Questo è imbarazzante, "+Data.userTitle+", ma non sono riuscito ad eseguire la ricerca su Tweeter.[";
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Besides answering, this call moves the state forward, so the host must call it before
     * PerformAction. CONFIRM keeps asking until Results resolves it.
     */
    public boolean HasQuestion() {
        if (stato == Stato.CONFIRM)
            return true;
        else{
            // The login flag is tested only in INIT; when it is missing, the command ends without
            // questions and PerformAction reports the missing login.
            if(stato == Stato.INIT && !PreferenceManager.getDefaultSharedPreferences(Scout.getContext()).getBoolean("TwitterLogin", false)){
            	stato = Stato.LOGOUT;
                return false;
            }
            else{
                if(azione == Azione.SCRIVI && stato == Stato.INIT){
                    stato = Stato.GET_TEXT;
                    return true;
                }
                else if(azione == Azione.SCRIVI && stato == Stato.GET_TEXT2)
                    return longText.HasQuestion();
                else
                    if(azione == Azione.CONTROLLA && stato == Stato.INIT){
                        stato = Stato.ESEGUI;
                    }
                return false;
            }
        }
    }

    /**
     * Returns the prompt for the current state, or null for any state that asks nothing.
     */
    public String GetNextQuestion() {
        String ret = null;
        if(azione == Azione.SCRIVI && stato == Stato.GET_TEXT){
            // Restarting the helper here clears any earlier dictation before the first prompt.
            longText.init();
            stato = Stato.GET_TEXT2;
            ret = "Mi detti pure il testo, "+Data.userTitle;
            Scout.getListView().addListElement("Prego dettare il testo del tweet.");
        }
        else if(azione == Azione.SCRIVI && stato == Stato.GET_TEXT2)
            ret = longText.GetNextQuestion();
        else if(azione == Azione.SCRIVI && stato == Stato.CONFIRM){
            // Shows the assembled text so that the user confirms exactly what will be posted.
            Scout.getListView().addListElement("Stato:\n"+text);
            ret = Data.userTitle+", "+" è sicuro di voler pubblicare questo tweet?";
        }
        return ret;
    }

    public int Results(String[] cmd) {
        // Covers a reply that arrives while still in GET_TEXT, so the reply counts as dictated
        // text instead of being ignored.
        if(azione == Azione.SCRIVI && stato == Stato.GET_TEXT){
            longText.init();
            stato = Stato.GET_TEXT2;
        }
        if(azione == Azione.SCRIVI && stato == Stato.GET_TEXT2){
            longText.Results(cmd);
            // The tweet text is built from the collected parts only once the helper reports it has
            // finished; until then each reply adds another part.
            if(longText.hasFinished()){
                text = BasicAction.GetStandardMessageText(longText.getParts(), Scout.getContext());
                stato = Stato.CONFIRM;
            }
        }
        else if(azione == Azione.SCRIVI && stato == Stato.CONFIRM){
            // Any reply that VerifyOK does not accept cancels the post.
            if(BasicAction.VerifyOK(cmd)){
                stato = Stato.ESEGUI;
            }
            else{
                stato = Stato.ABORT;
            }
        }
        // Always returns 0, whatever the input.
        return 0;
    }

    /**
     * Does nothing; the state stays as it is until the next Verify resets it.
     */
    public void Abort() {
    }

    public String Info() {
        return "twittare";
    }

    public String GetTitle() {
        return "Twitter";
    }

    public String GetHelpDescription() {
        return "Hai sempre voglia di twettare ma a volte hai le mani impegnate? " +
                "Puoi chiedere a Jarvis di farlo per te!<br/>" +
                "Ti baster&agrave; dirgli:" +
                "<ul><li>scrivi un nuovo tweet</li><li>twetta!</li></ul>" +
                "e Jarvis ti chieder&agrave; il testo del tuo tweet!<br/>" +
                "Inoltre, puoi ottenere i tweet delle persone che segui semplicemente dicendo:" +
                "<ul><li>Cosa si dice su Twitter?</li><li>Scarica gli ultimi tweet</li></ul>" +
                "e Jarvis ti scriver&agrave; gli ultimi 5 tweet! Se ne vorrai degli altri, ti basta dire:" +
                "<ul><li>Scarica altri tweet</li><li>Leggi altri tweet</li></ul>" +
                "e prontamente te li scaricher&agrave;!<br/>" +
                "Inoltre, &egrave; possibile anche cercare i tweet con un particolare hashtag " +
                "o di un particolare utente, semplicemente chiedendo:<br/>" +
                "<ul><li>Scarica i tweet con hashtag pizza</li><li>Controlla i tweet di Mario Rossi</li></ul>" +
                "e Jarvis ti risponder&agrave; immediatamente!";
    }

    /**
     * Sostituisce la parola "hashtag" con "#"
     * @param text Il testo da trasformare
     * @return Il testo con le parole hashtag sostituite
     */
    public static String transformToTweetText(String text){
        // The match is case-sensitive and needs at least one following whitespace character, so
        // "Hashtag pizza" or a trailing "hashtag" stay unchanged.
        return text.replaceAll("hashtag\\s+", "#");
    }

    /**
     * Splits on whitespace and rejoins with single spaces, leaving a trailing space. Words
     * starting with "#" are coloured, and links become anchors.
     */
    public static String generateHtmlTweet(String tweetText){
        String[] splitted = tweetText.split("\\s+");
        StringBuffer buf = new StringBuffer();
        for (String string : splitted) {
            if(string.startsWith("#")){
                buf.append("<font color=\"#5B3DFF\">");
                buf.append(string);
                buf.append("</font>");
            }
            else{
                if(string.startsWith("http")){
                    buf.append("<a href=\""+string+"\">");
                    if(string.length()>15)
                            buf.append("Link");
                        else
                            buf.append(string.substring("http".length()));
                        buf.append("</a>");
                }
                else if(string.startsWith("https")){
                    buf.append("<a href=\""+string+"\">");
                    if(string.length()>15)
                        buf.append("Link");
                    else
                        buf.append(string.substring("https".length()));
                    buf.append("</a>");
                }
                else
                    buf.append(string);
            }
            buf.append(" ");
        }
        return buf.toString();
    }

    /**
     * Without a cache, the profile image is downloaded for this tweet alone.
     */
    public static void printStatus(Status stato){
        printStatus(stato, null);
    }

    @SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
    public static void printStatus(Status stato, HashMap<String, Bitmap> cache){
        // With a cache, images are keyed by profile URL, so several tweets from one author in a
        // batch need one download. A failed download is not stored, so the next tweet from that
        // author tries again.
        User user = stato.getUser();
        Spanned tweet = Html.fromHtml(generateHtmlTweet(stato.getText()));
        Bitmap userImage = null;
        if(cache != null){
            String sUrl = user.getProfileImageURL();
            userImage = cache.get(sUrl);
            if(userImage == null){
                try {
                    userImage = WebRequest.getImage(user.getProfileImageURL());
                    cache.put(sUrl, userImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
            try {
                // The direct path decodes the image from an HttpURLConnection stream; any
                // exception leaves the image null and the tweet is still shown.
                URL url_value = new URL(user.getProfileImageURL());
                HttpURLConnection connection = (HttpURLConnection) url_value.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                userImage = BitmapFactory.decodeStream(input);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        // The flat UI gets a ready-made social viewer; otherwise the twitter_view layout is filled
        // through maps keyed by view id.
        if(FlatUI.isFlat())
            Scout.getListView().addListElement(SocialUI.generateViewer(
                    SocialUI.TWITTER,
                    user.getName(), userImage,
                    tweet, null));
        else{
            HashMap<Integer, String> text_mappa = new HashMap<Integer, String>();
            HashMap<Integer, Bitmap> img_mappa = new HashMap<Integer, Bitmap>();
            HashMap<Integer, Spanned> html_mappa = new HashMap<Integer, Spanned>();
            text_mappa.put(R.id.screen_name, user.getName());
            text_mappa.put(R.id.user_name, "@"+user.getScreenName());
            html_mappa.put(R.id.tweet_text, tweet);
            // Uses the device's default locale and time zone, for example "05/03/2014 18:42".
            SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
            String dateString = formatter.format(stato.getCreatedAt());
            text_mappa.put(R.id.tweet_date, dateString);
            // With no image, the icon entry is left out of the map.
            if(userImage != null)
                img_mappa.put(R.id.user_icon, userImage);
            Scout.getListView().addListElement(R.layout.twitter_view, text_mappa, html_mappa, null, img_mappa);
        }
    }

    /**
     * One cache is shared by the whole batch. Each call advances the caller's iterator, so the
     * next call continues where this one stopped.
     */
    public static void printStatus(Iterator<Status> stati, int max){
        HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
        int conta = 0;
        while(conta < max && stati.hasNext()){
            printStatus(stati.next(), cache);
            conta++;
        }
    }

    private enum Stato { INIT, LOGOUT, GET_TEXT, GET_TEXT2, CONFIRM, ESEGUI, ABORT };
    private enum Azione { CONTROLLA, SCRIVI }
    private enum TipoRicerca { TIMELINE, UTENTE, HASHTAG, GENERICA }

    /**
     * A post never supports "more"; a read accepts the request only when the sentence matches the
     * "more" pattern.
     */
    public boolean doMore(String[] cmd) {
        if(azione == Azione.SCRIVI)
            return false;
        else
            return rules_more.Verify(cmd);
    }

    @Override
    public int GetIcon() {
        return R.drawable.twitter;
    }

    @Override
    public String GetLabel() {
        // Returns a fixed identifier string for this plugin, not a translated label.
        return "it.jellyfish.jarvis.plugin.TWITTER";
    }
    
}
