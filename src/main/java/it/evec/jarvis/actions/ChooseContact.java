/*
 * Resolves a spoken name or digit string to one phone number through a short dialogue. The
 * constructor parses the phrase and looks up matching contacts. It then either finishes at once or
 * leaves a state asking the user to pick a contact or one of its numbers. HasQuestion,
 * GetNextQuestion and Results then move between those states through the shared fields stato,
 * defContact and telefoni until finished is set, and getNumber, getDest, noMobile and noContact
 * read the outcome. When only_mobile is set the numbers are narrowed to mobile ones, and a single
 * remaining number is taken without asking.
 */
package it.evec.jarvis.actions;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.phoneUtility.Phone;
import it.evec.jarvis.phoneUtility.contacts.ContactsManager;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.utils.NumberConverter;
import it.jellyfish.language.natural.Rules;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseContact implements VerifyAction {
    /**
     * Phrase shapes whose placeholder 0 is read as the contact and placeholder 1 as a number
     * label, so one request can name both who to call and which of their numbers.
     */
    private static String[] srules = {
            "{0} sul numero di {1}",
            "{0} a {1}",
            "{0} in {1}"
    };
    /**
     * Set as soon as no further question is needed, whether a number was found or the lookup
     * failed; callers read it through hasFinished.
     */
    private boolean finished;
    /**
     * Current dialogue step; the two ASK values wait for an answer, while NO_CONTACT and NO_MOBILE
     * are final outcomes reported by noContact and noMobile.
     */
    private Stato stato;
    /**
     * Chosen number as stored on the contact, or as returned by BasicAction.GetNumber; null until
     * one is picked.
     */
    private String number;
    /**
     * Contact name of the chosen number; getDest falls back to number while this is null.
     */
    private String dest;
    private String nameCall;
    /**
     * Names from BasicAction.resolveContact; when there are several, the user's answer is matched
     * against or indexes into this array.
     */
    private String[] resolvedContacts;
    /**
     * Contact whose numbers are loaded into telefoni, taken from the single match or from the
     * user's choice.
     */
    private String defContact;
    /**
     * Candidate numbers for defContact, already narrowed to mobiles when only_mobile is set; the
     * question text and an answer given by position both refer to this list.
     */
    private ArrayList<Phone> telefoni;
    /**
     * Optional label from the phrase, compared with each Phone label ignoring case to pick a
     * number without asking.
     */
    private String label;
    /**
     * When true, every load of telefoni passes through filterByCellNumber.
     */
    private boolean only_mobile;
    private Rules rules = new Rules(srules);

    public ChooseContact(String name, boolean only_mobile) {
        this.finished = false;
        // Split on runs of whitespace so the rules see one word per element.
        String[] cmd = name.split("\\s+");
        if (rules.Verify(cmd)) {
            String attr[] = rules.getAttributes();
            if (attr != null && attr.length != 0) {
                // attr[0] and attr[1] follow the placeholder numbers used in srules.
                this.nameCall = attr[0];
                this.label = attr[1];
            }
        } else {
            nameCall = name;
            label = null;
        }
        this.only_mobile = only_mobile;
        // Whitespace is removed only to test for a dialled number: "333 12 34" becomes "3331234",
        // matches \d+ and replaces nameCall, while a name such as "Anna Rossi" keeps its spaces.
        String tt = nameCall;
        tt = tt.replaceAll("\\s+", "");
        System.err.println("pulita: " + tt);
        String isNumber = "\\d+";
        if (tt.matches(isNumber)) {
            nameCall = tt;
            System.err.println("settata, " + nameCall);
        }
        // A null result means no contact matched, one name moves straight on to its numbers, and
        // several names mean the user must choose.
        resolvedContacts = BasicAction.resolveContact(nameCall);
        if (resolvedContacts == null) {
            stato = Stato.NO_CONTACT;
            finished = true;
        } else if (resolvedContacts.length == 1) {
            stato = Stato.ASK_CHOOSE_NUMBER;
            defContact = resolvedContacts[0];
            try {
                telefoni = ContactsManager.getPhonesExactly(Scout.getContext(), defContact);
            } catch (IllegalArgumentException e) {
                stato = Stato.NO_CONTACT;
                finished = true;
                return;
            }
            if (only_mobile){
                telefoni = filterByCellNumber(telefoni);
            }
            // Tested in this order so that a list emptied by the mobile filter reports NO_MOBILE
            // rather than NO_CONTACT.
            if (only_mobile && telefoni.isEmpty()) {
                stato = Stato.NO_MOBILE;
                finished = true;
            } else if (telefoni.isEmpty()){
                stato = Stato.NO_CONTACT;
                finished = true;
            } else if (telefoni.size() == 1) {
                finished = true;
                number = telefoni.get(0).getNumber();
                dest = telefoni.get(0).getContactName();
                // A stored number whose last character is not a digit is replaced by
                // BasicAction.GetNumber(nameCall); if that gives nothing, the outcome becomes
                // NO_CONTACT even though finished is already true.
                char tmp = number.charAt(number.length() - 1);
                if (!Character.isDigit(tmp)){
                    this.number = BasicAction.GetNumber(nameCall);
                    if (number == null || number.isEmpty())
                        stato = Stato.NO_CONTACT;
                }
            } else if (label != null) {
                // Every number whose label equals the spoken one is taken in turn, so when several
                // share the label the last one in the list is kept; with no match the state stays
                // ASK_CHOOSE_NUMBER and the user is asked.
                for (Phone p: telefoni){
                    if (p.getLabel().compareToIgnoreCase(label) == 0){
                        finished = true;
                        number = p.getNumber();
                        dest = p.getContactName();
                        char tmp = number.charAt(number.length() - 1);
                        if (!Character.isDigit(tmp)){
                            this.number = BasicAction.GetNumber(nameCall);
                            if (number == null || number.isEmpty()) {
                                stato = Stato.NO_CONTACT;
                                continue;
                            } else continue;
                        } else continue;
                    }
                }
            }
        } else if (resolvedContacts.length > 1) {
            // Several candidates: the constructor stays unfinished and the contact question is
            // asked through GetNextQuestion.
            stato = Stato.ASK_FROM_MULTI_CALLER;
        }
    }

    public boolean hasFinished() {
        return finished;
    }

    public String getNumber() {
        return number;
    }

    public String getDest() {
        return dest == null ? number : dest;
    }

    public boolean noMobile() {
        return stato == Stato.NO_MOBILE;
    }

    public boolean noContact() {
        return stato == Stato.NO_CONTACT;
    }

    @Override
    public boolean Verify(String[] cmd) {
        return false;
    }

    @Override
    public String PerformAction() {
        return null;
    }

    @Override
    public boolean HasQuestion() {
        // In ASK_CHOOSE_NUMBER the numbers are reloaded and filtered again, so a contact left with
        // zero or one number finishes here without a question; true is returned only for a contact
        // choice or for two or more numbers.
        if (stato == Stato.ASK_FROM_MULTI_CALLER) {
            return true;
        } else if (stato == Stato.ASK_CHOOSE_NUMBER) {
            telefoni = ContactsManager.getPhonesExactly(Scout.getContext(), defContact);
            if (only_mobile) {
                telefoni = filterByCellNumber(telefoni);
            }
            if (only_mobile && telefoni.isEmpty()) {
                stato = Stato.NO_MOBILE;
                finished = true;
            } else if (telefoni.isEmpty()) {
                stato = Stato.NO_CONTACT;
                finished = true;
            } else if (telefoni.size() == 1) {
                finished = true;
                number = telefoni.get(0).getNumber();
                dest = telefoni.get(0).getContactName();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public String GetNextQuestion() {
        // Returns the spoken question and also posts a written version to the list view; an empty
        // string means the state needs no question.
        String s = "";
        if (stato == Stato.ASK_FROM_MULTI_CALLER) {
            StringBuffer t = new StringBuffer(Data.userTitle);
            t.append(", intendeva ");
            for (int i = 0; i < resolvedContacts.length; i++) {
                t.append(resolvedContacts[i]);
                if (i < resolvedContacts.length - 1) {
                    // The connector is picked at random between " o " and " oppure ", so contacts
                    // Anna and Luca give "<title>, intendeva Anna o Luca?" or the same with
                    // "oppure".
                    double k = Math.random();
                    if (k < 0.5d) {
                        t.append(" o ");
                    } else {
                        t.append(" oppure ");
                    }
                }
            }
            t.append("?");
            Scout.getListView().addListElement(t.toString());
            s = t.toString();
        } else if (stato == Stato.ASK_CHOOSE_NUMBER) {
            // Two buffers: t is shown on screen with raw digits, and read is returned for speech
            // with its digits passed through BasicAction.GetReadablePhoneNumber.
            StringBuffer read = new StringBuffer(Data.userTitle);
            StringBuffer t = new StringBuffer(Data.userTitle);

            t.append(", vuole usare il numero di ");
            read.append(", vuole usare il numero di ");
            String taglio;
            boolean different = true;
            int i;
            // labels are ambiguous if two numbers share the same one
            for (i = 0; i < telefoni.size(); i++){
                for (int k = i + 1; k < telefoni.size(); k++){
                    if (telefoni.get(i).getLabel().compareTo(telefoni.get(k).getLabel()) == 0){
                        different = false;
                        break;
                    }
                }
                // The inner break leaves only the inner loop, so this check stops the outer loop
                // as well once a shared label is found.
                if (different == false)
                    break;
            }
            for (i = 0; i < telefoni.size(); i++) {
                String label = telefoni.get(i).getLabel();
                t.append(label);
                read.append(label);
                if (different == false){
                    // When labels clash, each option also gives its first three digits after a
                    // leading +39 is dropped: "+393331234567" gives "333", and a number shorter
                    // than three digits is used whole.
                    taglio = telefoni.get(i).getCleanNumber();
                    if (taglio.startsWith("+39"))
                        taglio = taglio.substring(3);
                    taglio = taglio.substring(0, 3 > taglio.length() ? taglio.length() : 3);
                    t.append(" che inizia con ");
                    read.append(" che inizia con ");
                    t.append(taglio);
                    read.append(BasicAction.GetReadablePhoneNumber(taglio));
                }
                if (i < telefoni.size() - 1) {
                    double k = Math.random();
                    if (k < 0.5d) {
                        t.append(" o di ");
                        read.append(" o di ");
                    } else {
                        t.append(" oppure di ");
                        read.append(" oppure di ");
                    }
                }
            }
            t.append("?");
            read.append("?");

            Scout.getListView().addListElement(t.toString());
            s = read.toString();
        }
        return s;
    }

    @Override
    public int Results(String[] cmd) {
        // Every path returns 0; an answer only changes the fields, and finished tells the caller
        // whether a number was chosen.
        if (stato == Stato.ASK_FROM_MULTI_CALLER) {
            // The answer is first tried as a full contact name, compared in lower case under
            // Italian rules; on a match defContact takes the lower-cased answer.
            String merged = BasicAction.Merge(cmd);
            merged = merged.toLowerCase(Locale.ITALIAN);
            for (int i = 0; i < resolvedContacts.length; i++) {
                if (resolvedContacts[i].toLowerCase(Locale.ITALIAN).compareTo(merged) == 0) {
                    defContact = merged;
                    stato = Stato.ASK_CHOOSE_NUMBER;
                    telefoni = ContactsManager.getPhonesExactly(Scout.getContext(), defContact);
                    if (only_mobile){
                        telefoni = filterByCellNumber(telefoni);
                    }
                    if (only_mobile && telefoni.isEmpty()) {
                        stato = Stato.NO_MOBILE;
                        finished = true;
                    } else if (telefoni.size() == 1) {
                        finished = true;
                        number = telefoni.get(0).getNumber();
                        dest = telefoni.get(0).getContactName();
                        char tmp = number.charAt(number.length() - 1);
                        if (!Character.isDigit(tmp)){
                            this.number = BasicAction.GetNumber(nameCall);
                            if (number == null || number.isEmpty())
                                stato = Stato.NO_CONTACT;
                        }
                    } else if (label != null) {
                        // Same label selection as in the constructor, applied to the numbers of
                        // the chosen contact.
                        for (Phone p: telefoni){
                            if (p.getLabel().compareToIgnoreCase(label) == 0){
                                finished = true;
                                number = p.getNumber();
                                dest = p.getContactName();
                                char tmp = number.charAt(number.length() - 1);
                                if (!Character.isDigit(tmp)){
                                    this.number = BasicAction.GetNumber(nameCall);
                                    if (number == null || number.isEmpty()) {
                                        stato = Stato.NO_CONTACT;
                                        continue;
                                    } else continue;
                                } else continue;
                            }
                        }
                    }
                    return 0;
                }
            }
            // Otherwise the answer is read as a pick from the contact list; -1 leaves the state at
            // ASK_FROM_MULTI_CALLER, so the same question is asked again.
            int id = BasicAction.GetChoosedFromList(cmd, resolvedContacts.length);
            if (id != -1) {
                System.out.println(id);
                // The chosen index selects the contact, and the same number handling as in the
                // constructor follows.
                defContact = resolvedContacts[id];
                stato = Stato.ASK_CHOOSE_NUMBER;
                telefoni = ContactsManager.getPhonesExactly(Scout.getContext(), defContact);
                if (only_mobile){
                    telefoni = filterByCellNumber(telefoni);
                }
                if (only_mobile && telefoni.isEmpty()) {
                    stato = Stato.NO_MOBILE;
                    finished = true;
                } else if (telefoni.isEmpty()) {
                    stato = Stato.NO_CONTACT;
                    finished = true;
                } else if (telefoni.size() == 1) {
                    finished = true;
                    number = telefoni.get(0).getNumber();
                    dest = telefoni.get(0).getContactName();
                    char tmp = number.charAt(number.length() - 1);
                    if (!Character.isDigit(tmp)){
                        this.number = BasicAction.GetNumber(nameCall);
                        if (number == null || number.isEmpty())
                            stato = Stato.NO_CONTACT;
                    }
                }
            }
        } else if (stato == Stato.ASK_CHOOSE_NUMBER) {
            // Numbers are first matched by label, with both the answer and each label passed
            // through BasicAction.MergeNoArticles and lower-cased before comparing.
            String merged = BasicAction.MergeNoArticles(cmd);
            merged = merged.toLowerCase(Locale.ITALIAN);
            for (int i = 0; i < telefoni.size(); i++) {
                if (BasicAction.MergeNoArticles(telefoni.get(i).getLabel().split(" ")).toLowerCase(Locale.ITALIAN).compareTo(merged) == 0) {
                    number = telefoni.get(i).getNumber();
                    dest = telefoni.get(i).getContactName();
                    finished = true;
                    return 0;
                }
            }
            // Next the answer is tried as a pick by position; on -1 it is read as a spoken number
            // and compared with the start of each number.
            int id = BasicAction.GetChoosedFromList(cmd, telefoni.size());
            if (id == -1) {
                try {
                    Integer i = NumberConverter.converter(merged);
                    // A null conversion returns without choosing, so the question stays open.
                    if (i == null){
                        return 0;
                    }
                    String val = String.valueOf(i);
                    // An Integer drops leading zeros, so an answer starting with "zero" or "0"
                    // gets one back: a value of 2 becomes "02" before the prefix test.
                    if (merged.startsWith("zero") || merged.startsWith("0"))
                        val = "0" + val;
                    for (int k = 0; k < telefoni.size(); k++) {
                        String taglio = telefoni.get(k).getCleanNumber();
                        if (taglio.startsWith("+39"))
                            taglio = taglio.substring(3);
                        // The first number whose digits, after a leading +39 is dropped, start
                        // with the value is chosen.
                        if (taglio.startsWith(val)) {
                            number = telefoni.get(k).getNumber();
                            dest = telefoni.get(k).getContactName();
                            finished = true;
                            break;
                        }
                    }
                } catch (Exception e){
                    // If conversion throws, the answer text itself is used as the prefix, both as
                    // given and without spaces, so "333 12" also matches as "33312".
                    e.printStackTrace();
                    String mergedTrim = merged.replaceAll("\\s+", "");
                    for (int k = 0; k < telefoni.size(); k++) {
                        String taglio = telefoni.get(k).getCleanNumber();
                        if (taglio.startsWith("+39"))
                            taglio = taglio.substring(3);
                        if (taglio.startsWith(merged) || taglio.startsWith(mergedTrim)) {
                            number = telefoni.get(k).getNumber();
                            dest = telefoni.get(k).getContactName();
                            finished = true;
                            break;
                        }
                    }
                }
            } else {
                System.out.println(id);
                number = telefoni.get(id).getNumber();
                dest = telefoni.get(id).getContactName();
                finished = true;
            }
        }
        return 0;
    }

    @Override
    public void Abort() {

    }

    @Override
    public String Info() {
        return null;
    }

    @Override
    public String GetTitle() {
        return null;
    }

    @Override
    public String GetHelpDescription() {
        return null;
    }

    @Override
    public int GetIcon() {
        return R.drawable.ic_launcher;
    }

    /**
     * Builds a new list of the entries whose isCellPhoneNumber is true, in their original order;
     * the argument is left as it was, and an empty input gives an empty list.
     */
    private ArrayList<Phone> filterByCellNumber(ArrayList<Phone> telefoni) {
        ArrayList<Phone> mobile = new ArrayList<Phone>();
        for (Phone telefono : telefoni) {
            if (telefono.isCellPhoneNumber())
                mobile.add(telefono);
        }
        return mobile;
    }

    @Override
    public String GetLabel() {
        return null;
    }

    private enum Stato {ASK_FROM_MULTI_CALLER, ASK_CHOOSE_NUMBER, NO_CONTACT, NO_MOBILE}
}
