/*
 * Runs a spoken soccer-news dialogue. Verify matches a request that names a topic, looks up the
 * matching categories and sets the state that PerformAction, HasQuestion, GetNextQuestion and
 * Results act on. With several categories the user is asked to choose; with one, PerformAction
 * downloads its news and reads the titles in pages of NEWS_TOGETHER. doMore handles follow-ups: it
 * pages forward or picks one title on the current page to read in full, and a yes after a full
 * item pages forward. The state, page start, chosen item and category are static and so shared
 * across instances, while the category and news lists belong to each instance.
 */
package it.evec.jarvis.v2.actions.webRequests;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SoccerNewsUI;
import it.jellyfish.jarvis.utility.StringUtility;
import it.jellyfish.language.natural.Rules;
import it.jellyfish.parser.lister.ListParserFactory;
import it.torlevex.soccernews.FootballCategory;
import it.torlevex.soccernews.FootballNews;
import it.torlevex.soccernews.SoccerNewsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoccerInfo implements VerifyAction, MoreAction {

    private static final String TAG = "SoccerInfo";
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * These are patterns for the Rules matcher, and the text captured at {0} is read back through
     * getAttributes()[0].
     */
    private static final String newsNumberRule = "* notizia numero {0}";
    private static final String theNewsRule = "* la|l {0}";
    private static final String newsSingularRule = "* notizia {0}";
    private static final String newsSuffixRule = "* {0} notizia";


    private static Stato stato;
    private static int newsIndex = 0;
    private static int deepIndex = -1;
    private static String category = "";
    private static int NEWS_TOGETHER = 5;

    List<FootballCategory> categories;
    List<FootballNews> news;

    /**
     * These are the request patterns for Verify; the topic captured at {0} becomes the category.
     */
    private Rules rules = new Rules(new String[]{"* notizi|notiz su|sul|di|del {0}",
            "* notizi|notiz riguardo a|al {0}",
            "* notizi|notiz {0}"});

    private static final String newsOnCategoryRule = "* notizi|notiz su|sul|di|del {0}";
    private static final String newsRegardingRule = "* notizi|notiz riguardo a|al {0}";
    private static final String newsRule = "* notizi|notiz {0}";

    private static final String newsKeyword = "* news";
    private static final String newsPluralKeyword = "* notizie";
    private static final String moreKeyword = "ancora|Ancora";
    private static final String readMoreKeyword = "Leggi|leggi ancora";
    private static final String newsNumberOptionalRule = "* la? notizia numero {0}";

    private Rules rules2 = new Rules(new String[]{newsKeyword, newsPluralKeyword, moreKeyword, readMoreKeyword,
            newsNumberOptionalRule, newsNumberRule, theNewsRule, newsSingularRule, newsSuffixRule});

    @Override
    public boolean Verify(String[] cmd) {
        // Paging and item choice are reset for every new request, including one that then fails to
        // match.
        newsIndex = 0;
        deepIndex = -1;
        if (rules.Verify(cmd)) {
            category = rules.getAttributes()[0];
            if (category.compareTo("") != 0) {
                // Text up to an apostrophe is dropped, so an elided article such as "dell'inter"
                // leaves "inter".
                int apostrofo = category.indexOf("'");
                if(apostrofo!=-1){
                    category = category.substring(apostrofo+1,category.length());
                }
                // "genova" is mapped to "genoa" before the lookup.
                if(category.toLowerCase(Locale.ITALIAN).equals("genova")) category = "genoa";
                categories = SoccerNewsRequest.getCategories(category, API_KEY);
                if (!categories.isEmpty()) {
                    // More than one match leads to a question, and exactly one goes straight to
                    // FIRST. With no match the method returns false and stato is left unchanged.
                    if (categories.size() > 1) {
                        stato = Stato.CHOOSE_CATEGORY;
                    } else {
                        stato = Stato.FIRST;
                    }

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String PerformAction() {
        Logger.i("SoccerInfo", "stato perform: " + stato);
        if (stato == Stato.FIRST) {
            // The first category is the one downloaded; after Results has narrowed the list it is
            // the one the user chose.
            news = SoccerNewsRequest.getNews(categories.get(0), API_KEY);
            Logger.i("SoccerInfo", "news count " + news.size());
            newsIndex = 0;
            if (!news.isEmpty()) {
                return readNews();
            } else {
                // An empty list falls through to the NONEWS message below within the same call.
                stato = Stato.NONEWS;
            }
        }
        String s;
        if (stato == Stato.NONEWS) {
            Scout.getListView().addListElement("Non riesco a scaricare le informazioni, " + Data.userTitle);
            // The trailing '[' is the marker that JTextToSpeech.speakOut turns into the utterance
            // id "end".
            s = "Non ci sono altre notizie, "+Data.userTitle+"[";
        } else if (stato == Stato.ABORT) {
            Scout.getListView().addListElement("Non riesco a scaricare le informazioni, " + Data.userTitle);
            s = "Non riesco a scaricare le informazioni su " + category + ", " + Data.userTitle + "[";
        } else if (stato == Stato.DEEPEN) {
            s = readSingleNews();
        } else if (stato == Stato.NEXT) {
            Logger.i(TAG, "next state");
            // Paging stops when the next page would begin at or past the end. With 12 items and
            // newsIndex 10, 10 + 5 = 15 >= 12; with 10 items and newsIndex 5, 10 >= 10 also stops.
            if (newsIndex + NEWS_TOGETHER >= news.size()) {
                Scout.getListView().addListElement("Non ci sono altre notizie, " + Data.userTitle);
                s = "Non ci sono altre notizie, "+Data.userTitle+"[";
            } else {
                newsIndex += NEWS_TOGETHER;
                s = readNews();
            }
        } else {
            Scout.getListView().addListElement("Mi scusi non ho capito.");
            s = "Mi dispiace "+Data.userTitle+", non riesco a comprenderla.[";
        }
        return s;
    }

    @Override
    public boolean HasQuestion() {
        Logger.i("SoccerInfo", "stato hasQ: " + stato);
        // Only the category choice counts as a question here; follow-ups after reading go through
        // doMore.
        if (stato == Stato.CHOOSE_CATEGORY) {
            return true;
        }
        return false;
    }

    @Override
    public String GetNextQuestion() {
        String s = "";
        if (stato == Stato.CHOOSE_CATEGORY) {
            String ret = "Vuole notizie su: " + categories.get(0).getName();
            // The middle names are joined with commas and the last gets "oppure": for A, B and C
            // this gives "Vuole notizie su: A, B, oppure C?".
            for (int i = 1; i < categories.size() - 1; i++) {
                ret += ", " + categories.get(i).getName();
            }
            ret += ", oppure " + categories.get(categories.size() - 1).getName() + "?";
            s = ret;
            Scout.getListView().addListElement(s);
        }
        return s;
    }

    @Override
    public int Results(String[] cmd) {
        Logger.i(TAG, "resultss");
        if (stato == Stato.CHOOSE_CATEGORY) {
            int index;
            // A positional pick from the list takes precedence; otherwise the whole answer is
            // matched against the category names.
            index = ListParserFactory.get(Locale.getDefault()).getChoosedFromList(cmd, categories.size());
            if (index >= 0) {
                FootballCategory selected = categories.get(index);
                categories.clear();
                categories.add(selected);
                stato = Stato.FIRST;
            } else {
                selectCategory(StringUtility.merge(cmd));
                // If two or more names still match, stato stays CHOOSE_CATEGORY and the narrowed
                // list is offered again.
                if (categories.isEmpty()) {
                    stato = Stato.NONEWS;
                } else if (categories.size() == 1) {
                    stato = Stato.FIRST;
                }
            }
        }
        return 0;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {
        return "ricercare e leggere notizie di calcio";
    }

    @Override
    public String GetTitle() {
        return "Notizie di calcio";
    }

    @Override
    public int GetIcon() {
        return R.drawable.soccer;
    }

    @Override
    public String GetHelpDescription() {
        return "Vuoi essere sempre informato sulle ultime notizie riguardanti la tua squadra del cuore (di serie A), sulla serie A, la B, la Lega Pro? " +
                "Chiedilo a Jarvis:<ul>" +
                "<li>Scarica notizie sul Milan, per favore.</li>" +
                "<li>Trova notizie sulla Lega Pro, per favore.</li>" +
                "<li>Leggi notizie sull'europa.</li>" +
                "<li>Cerca notizie sulla serie A.</li>" +
                "<li>Trova notizie sulla Juventus</li>" +
                "</ul>";
    }

    @Override
    public boolean doMore(String[] cmd) {
        // A yes after a full item moves on to the next page rather than back to the current one.
        if (stato == Stato.DEEPEN && cmd.length > 0 && (cmd[0].equals("si") || cmd[0].equals("sì"))) {
            stato = Stato.NEXT;
            return true;
        } else {
            // Rule ids follow this array's order: 0–3 page forward, while 4 to 6 pick an item.
            rules2 = new Rules(new String[]{newsKeyword, newsPluralKeyword, moreKeyword, readMoreKeyword,
                    newsNumberRule, theNewsRule, newsSingularRule});
            boolean val = rules2.Verify(cmd);
            if(!val) return false;
            int index = rules2.getRuleId();
            if (index >= 0) {
                if (index <= 3) {
                    stato = Stato.NEXT;
                } else {
                    try {
                        // The spoken number counts from 1 on the page read: with newsIndex 5, "la 2"
                        // gives deepIndex 6.
                        int chosen = newsIndex + Integer.parseInt(rules2.getAttributes()[0]) - 1;
                        // A number outside the page just read, or past the end of the list, is
                        // refused. On a page starting at 5 with 8 items, "notizia numero 4" gives
                        // 8 and the method returns false.
                        if (chosen < newsIndex || chosen >= newsIndex + NEWS_TOGETHER || chosen >= news.size()) {
                            return false;
                        }
                        deepIndex = chosen;
                        stato = Stato.DEEPEN;
                    } catch (NumberFormatException e) {
                        // When the captured text is not a digit, a list pick is tried instead, and
                        // its result is used as a zero-based offset into the page.
                        int num = BasicAction.GetChoosedFromList(cmd, NEWS_TOGETHER);
                        Logger.i(TAG, "deep index num: " + num);
                        Logger.i(TAG, "news index num: " + newsIndex);
                        if (num == -1 || newsIndex + num >= news.size()) {
                            return false;
                        } else {
                            deepIndex = newsIndex + num;
                            Logger.i(TAG, "deep index num: " + num);
                            Logger.i(TAG, "news index num: " + newsIndex);
                            stato = Stato.DEEPEN;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    private String readSingleNews() {
        FootballNews r;
        // Fetches the full item for the chosen title, using the deepIndex that doMore set.
        r = SoccerNewsRequest.getNewsDetails(news.get(deepIndex), API_KEY);
        String out = "";


        out = r.getText() + ".\n";

        if(FlatUI.isFlat()) {
            JarvisListView.Viewer v = SoccerNewsUI.generateSingleViewer(r.getTitle(),
                    r.getText(), r.getDate());
            Scout.getListView().addListElement(v);
        } else {
            Scout.getListView().addListElement(out + "\n Vuole che cerchi ulteriori notizie?");
        }
        // The follow-up question is added to the spoken text in both display modes.
        out += "\n Vuole che cerchi ulteriori notizie?";
        return out;
    }

    private String readNews() {
        String out = "", newsArray[];
        newsArray = new String[NEWS_TOGETHER];
        Logger.i(TAG, "news count 2" + news.size() + ", index" + newsIndex);
        // Slots past the end of the list stay empty strings, so the flat viewer always receives
        // NEWS_TOGETHER entries while the spoken text numbers only the real titles, starting from
        // 1.
        for (int i = newsIndex; i < newsIndex + NEWS_TOGETHER; i++) {
            if (i >= news.size()) {
                newsArray[i - newsIndex] = "";
            } else {
                newsArray[i - newsIndex] = news.get(i).getTitle();
                out += "Notizia " + (i - newsIndex + 1) + ": " + newsArray[i - newsIndex] + "; \n";
            }
        }
        if(FlatUI.isFlat()) {
            JarvisListView.Viewer v = SoccerNewsUI.generateViewer(category, newsArray);
            Scout.getListView().addListElement(v);
        } else {
            Scout.getListView().addListElement(out
                    + "\n Vuole che cerchi ulteriori notizie o vuole approfondire una di quelle che le ho letto?");
        }
        out += "\n Vuole che cerchi ulteriori notizie o vuole approfondire una di quelle che le ho letto?";

        return out;
    }

    private void selectCategory(String said) {
        List<FootballCategory> selected = new ArrayList<FootballCategory>();
        for (FootballCategory cat : categories) {
            // Substring match that ignores case: "quella della serie b" selects "Serie B".
            if (said.toLowerCase(Locale.ITALIAN).contains(cat.getName().toLowerCase(Locale.ITALIAN))) {
                selected.add(cat);
            }
        }
        // The list is replaced, so it can shrink to zero or still hold more than one category.
        categories.clear();
        categories = selected;
    }

    /**
     * These states are set by Verify, PerformAction, Results and doMore, and read by
     * PerformAction, HasQuestion and GetNextQuestion.
     */
    private enum Stato {
        FIRST, NEXT, DEEPEN, NONEWS, ABORT, ENDED, CHOOSE_CATEGORY
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.NEWS_SOCCER";
    }
}
