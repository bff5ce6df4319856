/*
 * Recognises free text as a place request by looking for known Italian place-word stems.
 */
package it.evec.jarvis.actions.places;

public class Utility {

    /**
     * Most entries are stems rather than whole words, so one entry covers singular and plural. For
     * example "pizzeri" matches both "pizzeria" and "pizzerie". Some entries instead list each
     * form in full.
     */
    private static final String[] luoghi = new String[]{"pizzeri", "ristorant", "trattori", "palestr",
            "ospedal", "farmaci", "hotel", "motel", "bar", "caff\u00e8", "gelateri",
            "tabacch", "monument", "stazioni treni", "stazione treni", "stazioni treno", "stazione treno", "stazioni metro", "stazione metro", "fermata autobus", "fermate autobus",
            "aereoport", "taxi", "benzinai", "centri commerciali", "centro commerciale", "chies", "negozi di", "negozio di", "ferrament", "pub",
            "supermercat", "mercat", "alimentar", "bed and breakfast", "stazione sciistica",
            "centri estetici", "centri di bellezza", "pompe funebri", "dentisti", "ottico", "cinem",
            "teatr", "acquari", "gallerie d'arte", "pasticceri", "ambasciat", "muse", "night club",
            "discotec", "parch", "meccanic", "parrucchier", "carrozzier", "gommist", "casin\u00f2",
            "cimiter", "polizia", "vigili del fuoco", "carabinieri", "enotec", "lavanderi", "gioielleri",
            "poste italiane", "agenzie immobiliari", "agenzia immobiliare", "assicurazion", "noleggi",
            "elettricist", "idraulic", "stadi", "campi di calcio", "campo di calcio", "scuol",
            "universit\u00e0", "parco", "parchu", "luna park", "spa", "terme", "zoo", "acquario", "fiorista",
            "bowling", "sala da ballo", "libreri", "gioielleri", "cartoleri", "erboristeri",
            "fabbr", "fotocopie", "giornalai", "edicol", "sala giochi", "birreri", "wine bar",
            "sexy shop", "officin", "orologiai", "orologeri", "panifici", "panetteri", "parcheggi",
            "posteggi", "psicolog", "psichiatr", "osteri", "commercialist", "fotograf"
    };

    /**
     * Returns true on the first stem found anywhere in location, so "negozio di scarpe" passes
     * through "negozio di". Text with no stem gives false. Matching is case-sensitive, because
     * String.contains is.
     */
    public static boolean isPlace(String location) {
        for (String s : luoghi) {
            if (location.contains(s) || (location.compareTo(s) == 0)) {
                return true;
            }
        }
        return false;

    }
}
