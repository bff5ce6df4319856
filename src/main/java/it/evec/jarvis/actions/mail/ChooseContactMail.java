/*
 * Resolves a spoken contact name to a single e-mail address through a short dialogue. The
 * constructor looks up matching contacts and sets the starting state: no contact, no mail, several
 * names to choose from, or one contact whose addresses may need choosing. HasQuestion,
 * GetNextQuestion and Results then step through the Stato values until finished is set, after
 * which callers read getMail, noMail and noContact. Verify never matches, so the class acts only
 * through those methods. mail and contacts are static, so every instance shares and overwrites
 * them.
 */
package it.evec.jarvis.actions.mail;

import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.phoneUtility.contacts.Contact;
import it.evec.jarvis.phoneUtility.contacts.ContactsManager;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.Scout;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseContactMail implements VerifyAction {
    private static final String TAG = "SendMailChooser";
    private static String mail;
    /**
     * Names of the contacts matching nameCall, in the order the contacts manager returned them;
     * numbered list choices index into this array.
     */
    private String[] resolvedContacts;
    private Stato stato;
    private String nameCall;
    /**
     * Contact whose addresses are offered. It is set directly when only one contact matches, and
     * otherwise from the user's choice.
     */
    private String defContact;
    private static ArrayList<String> contacts;
    /**
     * True once an address is chosen or the dialogue cannot continue; the NO_MAIL and NO_CONTACT
     * paths also set it.
     */
    private boolean finished = false;
    private enum Stato{
        ASK_FROM_MULTI_CALLER, //array di contatti con nomi simili -> specificare contatto (se già specificato salta)
        ASK_CHOOSE_MAIL, //array di mail del contatto -> specificare mail
        NO_CONTACT,
        NO_MAIL;
    }

    public ChooseContactMail(String contactName){
        nameCall=contactName;
        new ArrayList<String>();
        // The matching contacts are copied into a name array, and its length picks the starting
        // state. With 1 match that contact's addresses are fetched, with more than 1 the user is
        // asked which contact, and with 0 the dialogue ends as NO_CONTACT.
        ArrayList<Contact> tmp = ContactsManager.getMatchingContacts(Scout.getContext(), nameCall);
        resolvedContacts= new String[tmp.size()];
        for(int i=0; i<tmp.size(); i++)resolvedContacts[i]= tmp.get(i).name;
        //nessun contatto corrisponde alla query
        if(resolvedContacts == null){
            stato = Stato.NO_CONTACT;
            finished = true;
            return;
        }
        else if(resolvedContacts!=null && resolvedContacts.length==1){//se c'è un solo contatto: prendo le mail di quello
            stato = Stato.ASK_CHOOSE_MAIL;
            defContact =resolvedContacts[0];
            // An IllegalArgumentException from the address lookup is treated as a contact without
            // mail.
            try{
                contacts=BasicAction.getContactEmails(defContact,Scout.getContext());
            }catch(IllegalArgumentException ie){
                stato= Stato.NO_MAIL;
                finished=true;
                return;
            }
            if(contacts.isEmpty()){//se il contatto non ha mail
                stato= Stato.NO_MAIL;//errore
                finished=true;
            }else{//se ha mail controllo quante
                Log.i(TAG, "contacts size " + contacts.size());
                // With exactly one address the dialogue ends here. With several, stato stays
                // ASK_CHOOSE_MAIL and finished stays false, so HasQuestion asks.
                if(contacts.size()==1){
                    finished=true;
                    mail=contacts.get(0);
                }
            }
        }
        else if(resolvedContacts.length>1){
            stato = Stato.ASK_FROM_MULTI_CALLER;
        }else if(resolvedContacts.length==0){
            stato= Stato.NO_CONTACT;
            finished=true;
        }
    }

    public boolean hasFinished() {
        return finished;
    }


    public boolean noMail(){
        return stato==Stato.NO_MAIL;
    }
    public boolean noContact(){
        return stato==Stato.NO_CONTACT;
    }

    @Override
    public boolean Verify(String[] commands) {
        return false;
    }

    @Override
    public String PerformAction() {
        return null;
    }

    @Override
    public boolean HasQuestion() {
        if(stato==Stato.ASK_FROM_MULTI_CALLER){
            return true;
        }
        if(stato==Stato.ASK_CHOOSE_MAIL){
            // Addresses are fetched again on each call, so an empty or single-address contact ends
            // here without a question. For example, a single address sets mail and returns false.
            contacts=BasicAction.getContactEmails(defContact,Scout.getContext());
            if(contacts.isEmpty()){
                stato= Stato.NO_MAIL;
                finished=true;
                return false;
            }
            for(String s: contacts)Log.i(TAG,"list " + s);
            if(contacts.size()==1){
                finished=true;
                mail=contacts.get(0);
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public String GetNextQuestion() {
        String result="";
        if(stato== Stato.ASK_FROM_MULTI_CALLER){
            // Two texts are built: a spoken question joining the names with a randomly chosen ' o
            // ' or ' oppure ', and a numbered list for the view. With two names X and Y the view
            // shows '1) X' and '2) Y' on separate lines, and the spoken text ends 'X o Y?' or 'X
            // oppure Y?'.
            StringBuffer buffStart= new StringBuffer(Data.userTitle);
            String tptListViewIntestasione = Data.userTitle + ", intendeva:\n";
            buffStart.append(", intendeva:\n ");
            for(int i=0; i< resolvedContacts.length; i++){
                buffStart.append(resolvedContacts[i]);
                tptListViewIntestasione += (i+1) + ") " + resolvedContacts[i] + "\n";
                if (i<resolvedContacts.length-1){
                    double ran = Math.random();
                    if(ran < .5)
                        buffStart.append(" o ");
                    else
                        buffStart.append(" oppure ");
                }
            }
            buffStart.append("?");
            Scout.getListView().addListElement(tptListViewIntestasione);
            result= buffStart.toString();
        }
        if(stato== Stato.ASK_CHOOSE_MAIL){
            // Same layout as the contact question, listing the addresses of defContact in the
            // order of contacts, which is the order Results indexes into.
            StringBuffer buffStart= new StringBuffer(Data.userTitle);
            StringBuffer buffListView = new StringBuffer(Data.userTitle);
            buffListView.append(", vuole usare l'indirizzo: \n");
            buffStart.append(", vuole usare l'indirizzo: ");
            for(int i=0; i< contacts.size(); i++){
                buffStart.append(contacts.get(i));
                buffListView.append( (i+1) +") "+contacts.get(i)+ "\n");
                if (i<contacts.size()-1){
                    double ran = Math.random();
                    if(ran < .5)
                        buffStart.append(" o ");
                    else
                        buffStart.append(" oppure ");
                }
            }
            buffStart.append("?");
            Scout.getListView().addListElement(buffListView.toString());
            result= buffStart.toString();
        }
        return result;
    }

    @Override
    public int Results(String[] commands) {
        if(stato== Stato.ASK_FROM_MULTI_CALLER){
            // The whole reply, lowercased with the Italian locale, is compared with each name; an
            // exact match chooses that contact before any list-position parsing.
            String tpt=BasicAction.Merge(commands);
            tpt=tpt.toLowerCase(Locale.ITALIAN);
            //see if match to someone
            for(int i=0; i<resolvedContacts.length; i++){
                if(resolvedContacts[i].toLowerCase(Locale.ITALIAN).compareTo(tpt)==0){
                    defContact=tpt;
                    stato= Stato.ASK_CHOOSE_MAIL;
                    contacts = BasicAction.getContactEmails(defContact,Scout.getContext());
                    if(contacts.size()==1){
                        finished=true;
                        mail=contacts.get(0);
                    }
                    return 0;
                }
            }
            //se non ha trovato nessuno fra pattern noti allora
            int id=BasicAction.GetChoosedFromList(commands,resolvedContacts.length);
            if(id == -1) return 0;
            Logger.i(TAG, "id" + id);
            defContact=resolvedContacts[id];
            stato= Stato.ASK_CHOOSE_MAIL;
            contacts=BasicAction.getContactEmails(defContact,Scout.getContext());
            if(contacts.isEmpty()){
                stato= Stato.NO_MAIL;
                finished=true;
                return 0;
            } else if(contacts.size()==1){
                finished=true;
                mail=contacts.get(0);
            }
            return 0;
        }
        if(stato== Stato.ASK_CHOOSE_MAIL){
            // An address is first picked by the last word of the reply. Failing that it is picked
            // by list position, and -1 keeps the question open.
            if(selectRightMail(commands)) {
                Logger.i(TAG, "choosen mail: " + mail);
                finished= true;
            } else{
                int id = BasicAction.GetChoosedFromList(commands,contacts.size());
                if (id == -1) return 0;
                Logger.i(TAG, "id " + id);
                mail = contacts.get(id);
                finished = true;
                return 0;
            }
        }
        return 0;
    }

    public String getMail(){
        return mail;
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

    /**
     * Returns true only when exactly one address has the last reply word in its local part or
     * domain. For example, with domains alpha.com and beta.com, a reply ending in 'beta' matches
     * once and sets mail to the second address. If two addresses matched, the loop stops at the
     * second match and returns false, leaving mail on the first match.
     */
    private static boolean selectRightMail(String[] parms) {//sceglie la mail il cui nome o dominio contiene l'ultima parola, se unica
        String dom = parms[parms.length - 1];
        boolean found = false;
        for (String mail : contacts) {
            String[] tmp = mail.split("@");
            if (tmp[0].contains(dom) || tmp[1].contains(dom)) {
                if (found) {
                    found = false;
                    break;
                }
                found = true;
                ChooseContactMail.mail = mail;
            }
        }
        return found;
    }

    @Override
    public int GetIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public String GetLabel() {
        return null;
    }
}
