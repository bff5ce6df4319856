/*
 * Turns spoken Italian commands into nearby-place searches and shows the results as a map and a
 * numbered list. Verify tries its rule sets in a fixed order and records which branch matched in
 * shared fields, or hands the command to one of four sub-actions. PerformAction then reads those
 * fields to run the search, or forwards the command to the sub-action. After a search, doMore
 * matches a follow-up call or navigation request against the stored result list. When no place can
 * be picked, HasQuestion and GetNextQuestion ask the user and Results resolves the answer, so a
 * later PerformAction carries out the call or the navigation.
 */
package it.evec.jarvis.actions.places;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.MapsActivity;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.googleapi.places.Place;
import it.jellyfish.googleapi.places.PlacesApi;
import it.jellyfish.googleapi.places.TimeTable;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.PlaceUI;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PlaceProxyAction implements VerifyAction, MoreAction {

    /**
     * Location questions like these are tested before every other rule, and Verify returns false
     * for them, so the broader patterns below never claim them.
     */
    private static final String[] wrong_srules = new String[]{"* dove mi trovo *", "* dove ci troviamo *"};

    /**
     * Regole di base per ottenere posti sconosciuti che l'utente cita esplicitamente.
     */
    private static final String[] base_srules = new String[]{
            "consigl|cerca|trova|scopri|individua|controlla {0} nelle vicinanze",
            "consigl|cerca|trova|scopri|individua|controlla {0} vicin|vicin",
            "consigl|cerca|trova|scopri|individua|controlla {0} pi\u00f9 vicin|vicin",
            "consigl|cerca|trova|scopri|individua|controlla {0} in zona",
            "consigl|cerca|trova|scopri|individua|controlla {0} nella zona",

            "dov|qual \u00e8 {0} pi\u00f9 vicin|vicin",
            "dov|qual \u00e8 {0} vicin|vicin",
            "dov|qual \u00e8 {0} nelle vicinanze",
            "dov|qual \u00e8 {0} in zona",
            "dov|qual \u00e8 {0} nella zona",
    };

    /**
     * Regole che non sempre esplicitano
     */
    private static final String[] easy_srules = new String[]{
            "ho fame",
            "ho sete",
            "ho sonno",
            "voglio la pizza",
            "pizzeria",
            "* andiamo a pranzo *",
            "* andiamo a cena *",
            "fiori",
            "ristorante",
            "voglio * caff\u00e8",
            "caff\u00e8",
            "fammi * caff\u00e8"

    };

    //tipi rispettivi delle regole semplici
    private static final String[] easy_types = new String[]{
            "|restaurant|food",  //ho fame
            "|bar|cafe",    //ho sete
            "",    //ho sonno
            "|restaurant|food", //pizza
            "|restaurant|food", //pizzeria
            "|restaurant|food",     //pranzo
            "|restaurant|food",  //cena
            "",   //fiori
            "|restaurant|food",  //ristorante
            "", //voglio caffe
            "",  //caffe
            "",    //fammi caffe
    };
    /**
     * Keyword for each easy rule. It is parallel by index to easy_srules and easy_types, and all
     * three hold 12 entries. For example "ho sonno" is index 2, which gives keyword "hotel" and an
     * empty type. A null entry is passed on unchanged as the keyword.
     */
    private static final String[] easy_keyword = new String[]{
            null,   //ho fame
            null,  //ho sete
            "hotel", //ho sonno
            "pizzeria",   //voglio la pizza
            null,   //pizzeria
            null,   //andiamo a pranzo
            null,    //andiamo a cena
            "fiorista",    //fiori
            null,   //ristorante
            "bar",  //voglio caffe
            "bar",  //caffe
            "bar",  //fammi caffe
    };

    /**
     * Open-ended "cerca" rule. Verify accepts its capture only when it has no web-related word and
     * Utility.isPlace recognises it.
     */
    private static final String[] open_srules = new String[]{
            "cerca|cerca {0}"
    };
    
    /**
     * Follow-up patterns that doMore tries after a search. The captured text names the found place
     * to call.
     */
    public static String[] call = new String[]{
        "* chiam|telefon {0}"
    };
    
    /**
     * Follow-up patterns for starting navigation to one of the found places. The {0} capture is
     * matched against the result names.
     */
    public static String[] go_to = new String[]{
        "* imposta navigatore {0}",
        "* porta|porta {0}",
        "* indicazioni {0}",
        "* naviga a {0}",
        "* naviga verso {0}",
        "* in che|quale modo * arriv|anda|vado|raggiung in|a|verso {0}",
        "* in che|quale modo * arriv|anda|vado|raggiung  {0}"
    };

    /**
     * Built once per instance from the pattern arrays above. Verify reads getAttributes or
     * getRuleId right after a successful match, so it depends on the state left by that last
     * Verify call.
     */
    private Rules wrong_rules = new Rules(wrong_srules);
    private Rules base_rules = new Rules(base_srules);
    private Rules easy_rules = new Rules(easy_srules);
    private Rules open_rules = new Rules(open_srules);
    private Rules callRules = new Rules(call);
    private Rules gotoRules = new Rules(go_to);

    /**
     * Sub-actions that Verify tries in index order after the base rules. The first one that
     * accepts becomes act and receives every later call.
     */
    private VerifyAction actions[] = new VerifyAction[4];

    public PlaceProxyAction() {
        actions[0] = new CloseAction();
        actions[1] = new OpenAction();
        actions[2] = new OpenNowAction();
        actions[3] = new PlaceNearAddress();
    }

    /**
     * Set by Verify or set to choose which search PerformAction runs. The base search uses the
     * placeName text, and the easy search also uses placeType.
     */
    private boolean isBaseRule;
    private boolean isEasyRule;
    /**
     * Sub-action that claimed the current command, or null when this class handles the command
     * itself.
     */
    private VerifyAction act;
    private String placeType;
    private String placeName;

/**
 * Resets the per-command state, then tests in this order: rejected questions, base rules, the
 * sub-actions, easy rules, and last the open "cerca" rule. Only the first match counts, so a
 * command accepted by base_rules never reaches a sub-action.
 */
public boolean Verify(String[] cmd) {
        isBaseRule = false;
        isEasyRule = false;
        act = null;
        // Clearing moreStato drops any pending call or navigation follow-up left from the previous
        // search.
        moreStato = null;
        if (wrong_rules.Verify(cmd)) {
            return false;
        }
        if (base_rules.Verify(cmd)) {
            isBaseRule = true;
            placeName = base_rules.getAttributes()[0];
            return true;
        } else {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].Verify(cmd)) {
                    act = actions[i];
                    return true;
                }
            }
            if (easy_rules.Verify(cmd)) {
                // The rule id indexes the parallel easy_types and easy_keyword arrays, so their
                // order must follow easy_srules.
                int id = easy_rules.getRuleId();
                placeType = easy_types[id];
                placeName = easy_keyword[id];
                isEasyRule = true;
                return true;
            } else {
                if (open_rules.Verify(cmd)) {
                    placeName = open_rules.getAttributes()[0];
                    // Verify refuses a capture that mentions any of these web-related words.
                    if (placeName.contains("google") ||
                            placeName.contains("yooutube") ||
                            placeName.contains("browser") ||
                            placeName.contains("internet") ||
                            placeName.contains("chrome")) {
                        return false;
                    } else {
                        // The capture must contain a known place stem, for example "farmacie"
                        // through "farmaci". It is then searched like a base rule.
                        if (Utility.isPlace(placeName)) {
                            isBaseRule = true;
                            return true;
                        } else {
                            return false;
                        }
                    }

                }
            }
            return false;
        }
    }

    /**
     * Results of the last search. doMore and Results pick from it by index, so a search must have
     * filled it before any follow-up.
     */
    private List<Place> list;

    /**
     * If a sub-action matched, it handles the command and is then cleared, unless it keeps its
     * results for doMore. Otherwise this either completes a call or navigation chosen through
     * doMore, or runs a new search.
     */
    public String PerformAction() {
        if (act != null) {
            String res = act.PerformAction();
            if (!(act instanceof MoreAction)) act = null;
            return res;
        } else {
            // A place was picked through doMore or Results, and index points into list from the
            // earlier search.
            if(moreStato==MoreStato.DO_IT){
                Place p = list.get(index);
               if(isCall){
                   String number = p.getPhoneNumber();
                   // When the place has no number, the user is told and no call is started.
                   if(number==null || number.isEmpty()){
                      Scout.getListView().addListElement(p.getName()+" non dispone di un recapito telefonico.");
                      return "Purtroppo, non dispongo di un recapito telefonico per "+p.getName()+"[";
                   }
                    else{
                       Scout.getListView().addListElement( "Inoltro la chiamata a "+p.getName());
                       // ACTION_CALL dials at once. NEW_TASK is needed when the starting context
                       // is not an Activity.
                       Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));

                       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       Scout.getContext().startActivity(i);
                       return "[";
                   }
               }
               else if(p.getLocation()!=null){
                   Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                           Uri.parse("google.navigation:q="+p.getLocation().getLatitude()+","+p.getLocation().getLongitude()));
                   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   Scout.getContext().startActivity(i);
                   Scout.getListView().addListElement("Avvio il navigatore verso "+p.getName());
                   return "[";
               }
            }
            // Reached for a new search, and also when a chosen navigation target has no location,
            // because that branch does not return.
            Location loc = PositionManager.get(Scout.getContext()).getCurrentLocation();
            if (loc == null) {
                return JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma non riesco ad indivuare l'attuale posizione.");
            }
            // Reset so the emptiness check below reflects only this search. If neither rule flag
            // is set, list stays null and the apology is returned.
            list = null;

            if (isBaseRule) {
                list = PlacesApi.getPlaces(Scout.getContext(), loc, placeName);
            }
            if (isEasyRule) {
                String keyword = placeName;
                // For example, "|restaurant|food" gives "establishment|restaurant|food". An empty
                // type gives just "establishment".
                String type = "establishment" + placeType;
                // keyword is null for most easy rules, for example "ho fame", so only the type
                // string varies the search.
                list = PlacesApi.getPlaces(Scout.getContext(), loc, keyword, type, false, 5);
            }

            if (list == null || list.isEmpty()) {
                return JarvisListView.EasyList.fastListPrintEnd("Mi spiace, " + Data.userTitle + ", ma non ho trovato nessun luogo di interesse nelle vicinanze.");
            } else {
                printResult(loc, list);
                // The first result is announced as the nearest place.
                Place p = list.get(0);
                return Data.userTitle + ", ho fatto una ricerca usando la cloud della gelli fish. Il posto più vicino è " + p.getName() + "[";
            }

        }
    }

    /**
     * Shows the map first, then each place numbered from 1, fetching extra details before each
     * row. Only the last row is animated: with 3 places, rows 1 and 2 are static and row 3
     * animates. The list must not be empty, because its last element is read unconditionally.
     */
    public static void printResult(Location loc,List<Place> list) {
        printPlacesMap(loc, list);
        if (list.size() > 1) {
            for (int i = 0; i < list.size() - 1; i++) {
                Place place = list.get(i);
                PlacesApi.obtainMoreInformation(Scout.getContext(), place);
                printPlace(place, i + 1, false);

            }
        }
        PlacesApi.obtainMoreInformation(Scout.getContext(), list.get(list.size() - 1));
        printPlace(list.get(list.size() - 1), list.size(), true);
    }


    /**
     * True while a sub-action still has questions, or while a follow-up place choice is pending.
     */
    public boolean HasQuestion() {
        return (act != null ? act.HasQuestion() : (moreStato==MoreStato.SEL));
    }

    public String GetNextQuestion() {
        if (act != null) {
            return act.GetNextQuestion();
        } else {
            // Prompt for the place choice when doMore found no matching name in the follow-up.
            if(moreStato==MoreStato.SEL){
                Scout.getListView().addListElement("Selezionare uno dei luoghi trovati per completare l'azione.");
                return Data.userTitle+", può specificare meglio il luogo?";
            }
            else
                return null;
        }
    }

    public int Results(String[] cmd) {
        if(act!=null ){
            return act.Results(cmd);
        }
        else if(moreStato==MoreStato.SEL){
            // The answer is matched against the result names. On -1 the state stays SEL, so
            // HasQuestion keeps returning true.
            index = inspectListId(list,cmd);
            if(index!=-1){
                moreStato=MoreStato.DO_IT;
            }
        }
        return 0;
    }

    /**
     * Only a sub-action is aborted here; a pending place choice is left as it is.
     */
    public void Abort() {
        if (act != null) {
            act.Abort();
            act = null;
        }
    }

    public String Info() {
        return "ricercare pizzerie, ristoranti e altro nelle vicinanze";
    }

    public String GetTitle() {
        return "Ricerca luoghi";
    }

    public String GetHelpDescription() {
     
        return "Hai fame? Stai cercando un negozio di articoli sportivi? O ti andrebbe una pizza ma non conosci la zona in cui ti trovi? Jarvis sar&agrave; contento di cercare per te i negozi e i luoghi che pi&ugrave; ti interessano!<br/>" +
                "Ti baster&agrave; chiedere:<br/>" +
                "<ul>" +
                "<li>Cerca pizzerie</li>" +
                "<li>Trova negozi di elettronica</li>" +
                "<li>Cerca decathlon nelle vicinanze</li>" +
                "</ul>" +
                "Ma non solo! Jarvis infatti &egrave; anche in grado di dirti se un certo negozio &egrave; aperto, a che ora apre e anche a che ora chiude!<br>" +
                "Baster&agrave; infatti dire:" +
                "<ul>" +
                "<li>A che ora chiude il decathlon?</li>" +
                "<li>E' aperta l'esselunga?</li>" +
                "<li>A che ora apre la palestra Body Training?</li>" +
                "</ul>" +
                "E Jarvis sapr&agrave; risponderti correttamente!<br/>" +
                "Attenzione: Jarvis utilizza alcuni servizi di Google per ottenere queste informazioni. " +
                "Alcune volte, le informazioni possono non essere presenti, errate o incomplete, ma non &egrave; colpa di Jarvis! Non prendertela con lui!";
    }

    /**
     * Strips at most one leading article followed by a space, checked in array order. "la
     * farmacia" becomes "farmacia" and "la la x" becomes "la x". "l'esselunga" stays unchanged,
     * because "l" needs a following space.
     */
    public static String normalize(String placeName) {
        String articoli[] = {"il", "lo", "gli", "la", "le", "l", "a", "del"};
        for (int i = 0; i < articoli.length; i++) {
            String tmp = articoli[i] + " ";
            if (placeName.startsWith(tmp)) {
                placeName = placeName.substring(tmp.length());
                break;
            }
        }
        return placeName;

    }

    /**
     * Icon bitmaps shared by all printPlace calls and handed to MapsActivity. Nothing in this
     * class removes entries.
     */
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /**
     * Adds one result row: the flat UI builds it through PlaceUI, and otherwise an inline viewer
     * inflates place_view. The icon is fetched once here, before the row is shown, and the viewer
     * captures it.
     */
    private static void printPlace(final Place place, final int i, boolean animated) {
        final Bitmap img = WebRequest.getImage(place.getIcon(), cache);
        if (FlatUI.isFlat()) {
            Scout.getListView().addListElement(PlaceUI.getViewer(place, i, img));
        } else {
            Scout.getListView().addListElement(new JarvisListView.Viewer() {
                @Override
                public View getView(JarvisListView.Viewer viewer, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {


                    View rowView = inflater.inflate(R.layout.place_view, parent, false);
                    TextView t = (TextView) rowView.findViewById(R.id.place_name);
                    t.setText(i + ") " + place.getName());
                    if (place.getRating() != null) {
                        t = (TextView) rowView.findViewById(R.id.votazione);
                        t.setText("Voto: " + place.getRating() + "/5");
                    }

                    t = (TextView) rowView.findViewById(R.id.text);
                    String s = place.getVicinity();
                    if (place.getOpenNow() != null) {
                        s += "\nAperto ora: ";
                        if (place.getOpenNow()) {
                            s += "SI!";
                        } else {
                            s += "no";
                        }
                    }
                    if (place.getTimeTables() != null) {
                        Date now = new Date(System.currentTimeMillis());
                        // Date.getDay gives 0 for Sunday through 6 for Saturday, so the time table
                        // array is read in that order. A null entry means the place is closed
                        // today.
                        TimeTable time = place.getTimeTables()[now.getDay()];
                        s += "\nOrario: ";
                        if (time == null) {
                            s += "Oggi chiuso.";
                        } else {
                            String hours = time.getOpenFrom();
                            // Hours are read as four-digit HHMM text, so "0930" prints as "09:30".
                            s += hours.substring(0, 2) + ":" + hours.substring(2);
                            s += " - ";
                            hours = time.getOpenTo();
                            s += hours.substring(0, 2) + ":" + hours.substring(2);
                        }
                    }
                    t.setText(s);

                    ImageView im = (ImageView) rowView.findViewById(R.id.place_icon);
                    im.setImageBitmap(img);

                    rowView.findViewById(R.id.directions).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("google.navigation:q=" + place.getLocation().getLatitude() + "," + place.getLocation().getLongitude()));
                            Scout.getContext().startActivity(i);
                        }
                    });
                    im = (ImageView) rowView.findViewById(R.id.call);
                    final String number = place.getPhoneNumber();
                    // The call and web buttons are hidden when that detail is missing.
                    if (number == null) {
                        im.setVisibility(View.GONE);
                    } else {
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer with the number filled in, unlike
                                // the direct call in PerformAction's follow-up step.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + number));
                                Scout.getContext().startActivity(intent);
                            }
                        });
                    }
                    im = (ImageView) rowView.findViewById(R.id.web);
                    final String web = place.getWebSite();
                    if (web == null) {
                        im.setVisibility(View.GONE);
                    } else {
                        im.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(web));
                                Scout.getContext().startActivity(intent);
                            }
                        });
                    }
                    return rowView;
                }
            }, animated);
        }
    }

    /**
     * Builds a static map request centred on the user, with a red marker there and green markers
     * labelled 1 to n in list order. These labels match the row numbers printPlace shows. If the
     * image cannot be fetched, the map row is skipped.
     */
    private static void printPlacesMap(final Location loc, final List<Place> places) {
        StringBuffer params = new StringBuffer();
        params.append("&center=");
        params.append(loc.getLatitude());
        params.append(",");
        params.append(loc.getLongitude());
        params.append("&markers=color:red|");
        params.append(loc.getLatitude());
        params.append(",");
        params.append(loc.getLongitude());

        int i = 1;
        for (Place place : places) {
            params.append("&markers=color:green|label:");
            params.append(i);
            params.append("|");
            params.append(place.getLocation().getLatitude());
            params.append(",");
            params.append(place.getLocation().getLongitude());

            i++;
        }

        String url = "http://maps.googleapis.com/maps/api/staticmap?key=YOUR_API_KEY&sensor=true&size=600x350&zoom=15" + params.toString();
        final Bitmap map = WebRequest.getImage(url);
        if (map == null) {
            return;
        }
        Scout.getListView().addListElement(new JarvisListView.Viewer() {
            @Override
            public View getView(JarvisListView.Viewer viewer, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
                View rowView = inflater.inflate(R.layout.place_map_view, parent, false);
                ImageView mapView = (ImageView) rowView.findViewById(R.id.places_map);
                mapView.setImageBitmap(map);
                // Before Honeycomb the map is shown without a click handler.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    return rowView;
                }
                mapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Scout.getContext(), MapsActivity.class);
                        // MapsActivity reads these static fields, so they are set just before it
                        // starts and always hold the places of the map that was tapped.
                        MapsActivity.list = places;
                        MapsActivity.cache = cache;
                        MapsActivity.fresh = loc;
                        Scout.getContext().startActivity(intent);
                    }
                });
                return rowView;
            }
        });
    }

    /**
     * Primes a base-rule search for keyword, so the next PerformAction searches by that text.
     * placeType is not read on this path.
     */
    public void set(String keyword) {
        isBaseRule = true;
        isEasyRule = false;
        act = null;
        this.placeType = null;
        placeName = keyword;
    }

    public int GetIcon() {
        return R.drawable.map;
    }

    /**
     * Position in list of the place chosen for a call or navigation, or -1 when no name matched.
     */
    private int index;
    
    @Override
    public boolean doMore(String[] cmd) {
        // A sub-action that kept its results gets the follow-up first.
        if(act!=null  && (act instanceof MoreAction)){
            MoreAction more =(MoreAction) act;
            return more.doMore(cmd);
        }
        else{
            System.err.println(cmd);
            // Call and navigation follow-ups share one flow. The capture is split on whitespace,
            // replaces cmd, and is matched against the result names. A match goes straight to
            // DO_IT; otherwise SEL makes the next question ask the user to choose.
            if(callRules.Verify(cmd)){
                isCall=true;
                String[] p = callRules.getAttributes();
                if(p!=null && p.length!=0){
                    cmd = p[0].split("\\s+");
                    
                }
                index = inspectListId(list,cmd);
                if(index!=-1){
                    moreStato=MoreStato.DO_IT;
                }
                else{
                   moreStato=MoreStato.SEL; 
                }
                System.err.println("beccata la chiamata");
                // True tells the caller the follow-up was claimed, even when the place is still
                // unresolved.
                return true;
            }
            else if(gotoRules.Verify(cmd)){
                isCall=false;
                String[] p = gotoRules.getAttributes();
                if(p!=null && p.length!=0){
                    cmd = p[0].split("\\s+");
                   
                }
                index = inspectListId(list,cmd);
                if(index!=-1){
                    moreStato=MoreStato.DO_IT;
                }
                else{
                   moreStato=MoreStato.SEL; 
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Follow-up state: null after Verify, SEL while waiting for a place choice, and DO_IT once
     * index is set.
     */
    private MoreStato moreStato;
    /**
     * Chooses between a phone call and navigation in the DO_IT step of PerformAction.
     */
    private boolean isCall;
    
    private enum MoreStato{
        NO,SEL,DO_IT
    }
    
    /**
     * Collects the names in list order, so the returned position indexes list directly. The choice
     * is made by BasicAction.GetChoosedFromList, and callers treat its -1 as no match.
     */
    public static int inspectListId(List<Place> list,String[] cmd){
        List<String> tmp = new LinkedList<String>();
        for(Place p : list){
            tmp.add(p.getName());
        }
        return BasicAction.GetChoosedFromList(cmd, tmp);
    }

    @Override
    public String GetLabel() {
        return "it.jellyfish.jarvis.plugin.PLACES";
    }
}
