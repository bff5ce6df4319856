package it.evec.jarvis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import it.evec.jarvis.mail.AddMailConfigActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.robolectric.Robolectric;

/**
 * The mail server of the start and the tests: GreenMail on loopback, SMTP, and IMAP and POP3 over SSL
 * (with the web stand-in's certificate, which the JVM trusts), at the names smtp/imap/pop3.posta.example of
 * stubs/web/hosts. It runs in a JVM of its own (Robolectric's Conscrypt can't serve its SSL),
 * started once and driven through its standard input: "reset" empties the boxes and delivers one
 * unread mail to the user, "received" lists the mail received ("to|subject|text", then an empty line).
 */
public class MailServer {
    public static final String ADDRESS = "utente@posta.example", PASSWORD = "segreto";
    private static PrintStream command;
    private static BufferedReader reply;
    private static String smtp, imaps, pop3s;

    /** Starts the server once; empties the boxes and delivers one unread mail to the user. */
    public static synchronized void start() throws Exception {
        if (command == null) {
            File error = File.createTempFile("mailserver", ".err");
            error.deleteOnExit();
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), MailServer.class.getName()).redirectError(error).start();
            command = new PrintStream(p.getOutputStream(), true, "UTF-8");
            reply = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String started = reply.readLine();
            if (started == null) {
                command = null;
                throw new IllegalStateException("the mail server did not start: " + new String(Files.readAllBytes(error.toPath()), "UTF-8"));
            }
            String[] ports = started.split(" ");
            smtp = ports[0];
            imaps = ports[1];
            pop3s = ports[2];
        }
        ask("reset");
    }

    /** The mails the server received, "to|subject|text" each. */
    public static String received() throws Exception {
        return ask("received");
    }

    private static String ask(String what) throws Exception {
        command.println(what);
        StringBuilder s = new StringBuilder();
        for (String line; (line = reply.readLine()) != null && !line.isEmpty(); ) s.append(line).append('\n');
        return s.toString();
    }

    /** Adds the user's box as the user does: through the app's own mail-box screen. */
    public static void addBox() {
        addBox("imap.posta.example", imaps);
    }

    /** Adds the user's box with a POP3 server; the app reads it at the default port, set here to the server's. */
    public static void addPop3Box() {
        System.setProperty("mail.pop3s.port", pop3s);
        addBox("pop3.posta.example", pop3s);
    }

    private static void addBox(String in, String inPort) {
        Activity add = Robolectric.buildActivity(AddMailConfigActivity.class).setup().get();
        String[] fields = { "posta", ADDRESS, PASSWORD, "smtp.posta.example", smtp, in, inPort };
        int[] ids = { R.id.label, R.id.mail, R.id.password, R.id.server_uscita, R.id.porta_uscita, R.id.server_entrata, R.id.porta_entrata };
        for (int i = 0; i < ids.length; i++) ((EditText) add.findViewById(ids[i])).setText(fields[i]);
        shadowOf(add).clickMenuItem(R.id.action_send);
    }

    /** The server's own JVM: prints its ports, then serves the commands until its input ends. */
    public static void main(String[] args) throws Exception {
        String key = new String(Files.readAllBytes(new File("stubs/web/key.pem").toPath())).replaceAll("-----[^-]+-----|\\s", "");
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(new File("stubs/web/cert.pem").toPath()));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("mail", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))),
                "changeit".toCharArray(), new Certificate[] { cert });
        File store = File.createTempFile("mailserver", ".p12");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) { ks.store(out, "changeit".toCharArray()); }
        System.setProperty("greenmail.tls.keystore.file", store.getPath());
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        ServerSetup[] setups = { new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(), new ServerSetup(0, "127.0.0.1", "imaps").dynamicPort(),
                new ServerSetup(0, "127.0.0.1", "pop3s").dynamicPort() };
        for (ServerSetup setup : setups) setup.setServerStartupTimeout(30000); // a loaded machine needs more than the default 2 s
        GreenMail mail = new GreenMail(setups);
        mail.start();
        mail.setUser(ADDRESS, ADDRESS, PASSWORD);
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        out.println(mail.getSmtp().getPort() + " " + mail.getImaps().getPort() + " " + mail.getPop3s().getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.equals("reset")) {
                mail.purgeEmailFromAllMailboxes();
                MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
                m.setFrom(new InternetAddress("laura@example.com", "Laura Bianchi"));
                m.setRecipients(MimeMessage.RecipientType.TO, ADDRESS);
                m.setSubject("Cena di venerdì", "UTF-8");
                m.setText("Ciao, ci vediamo venerdì alle otto al solito posto.", "UTF-8");
                mail.getUserManager().getUser(ADDRESS).deliver(m);
            } else if (line.equals("received")) {
                for (MimeMessage m : mail.getReceivedMessages())
                    out.println(InternetAddress.toString(m.getAllRecipients()) + "|" + m.getSubject() + "|" + m.getContent().toString().trim().replace('\n', ' '));
            }
            out.println();
        }
        mail.stop();
    }
}
