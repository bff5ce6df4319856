/*
 * Sends the user's phrase to a remote chat service over an HTTP GET and keeps a conversation id
 * between turns, so that follow-ups continue the same exchange. Verify sends the first request and
 * accepts the command unless the service declines, the request fails or the reply is not valid
 * JSON; PerformAction then formats the stored response. While the id differs from default_state,
 * HasQuestion reports a follow-up: GetNextQuestion speaks the stored reply and Results sends the
 * user's answer, updating the id. Each formatted reply applies its inc_rage to the rage level kept
 * by Insulto, and that level goes out with the next request.
 */
package it.evec.jarvis.v2.actions.webRequests;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.utility.Insulto;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.utils.StringUtils;


import org.json.JSONException;
import org.json.JSONObject;

public class BotAction implements VerifyAction {

    public static String url = "http://bot-api.example/bot.php";
    /**
     * This sentinel id means no conversation is open. It is also used in place of an empty id from
     * the service.
     */
    public static String default_state = "__NO__";

    private String id = default_state;
    private Response response;

    public static Response botRequest(String phrase, String id, int rage) {
        // Whitespace runs become '+'; other characters are URL-encoded. "ciao  come va" becomes
        // "ciao+come+va".
        phrase = StringUtils.urlEncode(phrase);
        id = id.replaceAll("\\s+", "\\+");
        // Only the phrase is URL-encoded; the id just has its whitespace joined with '+', and rage
        // is appended as a decimal integer.
        String url = BotAction.url+"?phrase=" + phrase + "&from_id=" + id + "&rage=" + rage;
        System.err.println(url);
        String r = WebRequest.performGetRequest(url);
        System.err.println(r);
        return parseResponse(r);
    }

    private static Response parseResponse(String r) {
        Response response = null;
        // A missing key or a wrong type throws JSONException, so a partial reply produces null
        // rather than a half-filled Response.
        try {
            JSONObject obj = new JSONObject(r);
            response = new Response();
            response.code = obj.getInt("code");
            response.phrase = obj.getString("phrase");
            response.inc_rage = obj.getInt("inc_rage");
            response.id = obj.getString("id");
            if(response.id.compareTo("")==0) {
                response.id=default_state;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    private String generateMsg(String original) {
        // A positive inc_rage raises rage by one step whatever its size, while zero or a negative
        // value lowers it by its magnitude: -3 calls decRage with 3, and 0 calls it with 0.
        if(response.inc_rage>0) {
            Insulto.incRage(Scout.getContext());
        } else {
            Insulto.decRage(Scout.getContext(), -1*response.inc_rage);
        }

        // Replaces the $title$ and $name$ placeholders with the user's title and name from Data.
        if(original.contains("$title$")) original = original.replace("$title$",Data.userTitle);
        if(original.contains("$name$")) original = original.replace("$name$",Data.userName);
        return original;
    }

    @Override
    public boolean Verify(String[] cmd) {
        if(BasicAction.hasInternet(Scout.getContext())) {
            String phrase = BasicAction.Merge(cmd);
            System.err.println(phrase);
            response = botRequest(phrase, id, (int)Insulto.getRage(Scout.getContext()));
            if(response != null) {
                // Only STATUS_NO declines the command. STATUS_ERR and STATUS_SERVER still claim
                // it, so that PerformAction can reply with an apology.
                if (response.code!=Response.STATUS_NO) {
                    id = response.id;
                    return true;
                } else {
                    id=default_state;
                    return false;
                }
            } else {
                id = default_state;
                return false;
            }
        }
        else return false;
    }

    @Override
    public String PerformAction() {
        // Depends on Verify having stored a non-null response.
        if(response.code == Response.STATUS_SERVER){
            return JarvisListView.EasyList.fastListPrintEnd("Sembra che il mio cervello centrale sia attualmente in manutenzione...");
        } else if(response.code == Response.STATUS_ERR) {
            return JarvisListView.EasyList.fastListPrintEnd("Questo è decisamente imbarazzante, " + Data.userTitle);
        }else {
            return JarvisListView.EasyList.fastListPrintEnd(generateMsg(response.phrase));
        }
    }

    @Override
    public boolean HasQuestion() {
        System.err.println(id.compareTo(default_state));
        // A follow-up is pending whenever the last reply carried an id other than the sentinel.
        return id.compareTo(default_state)!=0;
    }

    @Override
    public String GetNextQuestion() {
        // Speaks the reply stored by the last Results call, so rage is adjusted again each time it
        // is formatted.
        return JarvisListView.EasyList.fastListPrint(generateMsg(response.phrase));
    }

    @Override
    public int Results(String[] cmd) {
        String phrase = BasicAction.Merge(cmd);
        response = botRequest(phrase,id, (int) Insulto.getRage(Scout.getContext()));
        // A missing or declined reply resets the id, which makes HasQuestion false and ends the
        // follow-up loop. The return value is always 0.
        if(response != null && response.code!=Response.STATUS_NO) {
            id = response.id;
        } else {
            id = default_state;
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
    public int GetIcon() {
        return 0;
    }

    @Override
    public String GetHelpDescription() {
        return null;
    }

    @Override
    public String GetLabel() {
        return null;
    }

    /**
     * A holder filled by parseResponse, where code is compared against the four STATUS constants.
     */
    public static class Response {
        public static final int STATUS_OK = 0;
        public static final int STATUS_NO = 1;
        public static final int STATUS_ERR = 2;
        public static final int STATUS_SERVER = 3;
        int code;
        String id;
        String phrase;
        int inc_rage;
    }
}
