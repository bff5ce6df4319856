// Working replacement for the gtranslate library's Translator (not served by any registry). It asks
// the translation endpoint of the web stand-in (stubs/web):
// GET http://translate.example/translate?q=<text>&from=<code>&to=<code>, whose body is the
// translated text. Any other answer than HTTP 200 (404: no translation) is thrown as an IOException.
package com.gtranslate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Translator {
    private static final String ENDPOINT = "http://translate.example/translate";
    private static Translator instance;

    private Translator() {
    }

    public static synchronized Translator getInstance() {
        if (instance == null)
            instance = new Translator();
        return instance;
    }

    public String translate(String text, String from, String to) throws IOException {
        URL url = new URL(ENDPOINT + "?q=" + URLEncoder.encode(text, "UTF-8") + "&from="
                + URLEncoder.encode(from, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("translation service answered HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                return body.toString("UTF-8").trim();
            }
        } finally {
            connection.disconnect();
        }
    }
}
