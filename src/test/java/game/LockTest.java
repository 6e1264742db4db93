/*
 * Starts the lock MIDlet under the emulator and drives it through its commands, serving its HTTP
 * check from a local socket that answers only when the test says so. It covers the first-start
 * form and stored lock code, refused connections and malformed answers, the false and true server
 * answers, password checks, persistence across starts, and exit. Each test that serves closes its
 * socket afterwards, which ends the server thread.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The store lock, started as the phone starts it: game.lock_gprs (L1-L5). */
public class LockTest {
    /**
     * The server thread puts each request line in requests and takes each reply from answers, so
     * the test decides both when and what the lock hears back.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
    private ServerSocket server;

    /** A one-line HTTP answer per request on 127.0.0.1, the JVM's proxy setting pointed at it. */
    private void serve(int port) throws Exception {
        // Port 0 picks a free port; the lock reaches it only through the proxy properties set
        // next.
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        // With the JVM proxy pointed here, every HTTP connection the lock opens comes to this
        // socket whatever its host, and its request line carries the full URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getLocalPort());
        // Closing the socket in stopServer makes accept throw, which ends this loop and the
        // thread.
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // Only the request line is kept; the header lines are read up to the blank
                        // line and dropped.
                        requests.add(in.readLine());
                        for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
                        }
                        // Blocks until the test adds an answer, so the lock stays on its wait
                        // screen meanwhile.
                        String body = answers.take();
                        s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length()
                                + "\r\n\r\n" + body).getBytes());
                    }
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    @After
    public void stopServer() throws Exception {
        // Null when the test never called serve.
        if (server != null) {
            server.close();
        }
    }

    /** Presses the command with this label on the lock's screen. */
    private static void choose(MIDlet lock, String label) throws Exception {
        ((lock_gprs) lock).commandAction(command(lock, label), shown(lock));
    }

    /** Presses a command and, the wait screen showing, lets the server answer. */
    private void fetch(MIDlet lock, String command, String answer) throws Exception {
        // The wait screen is checked before any answer is queued, which works because the server
        // holds the reply until then.
        choose(lock, command);
        assertTrue(text(lock).contains("Lutfen bekleyin"));
        // The ID in the URL is the lock code kept in rms_lockCode.
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("GET http://api.example/u2.aspx?KEY=U&ID=" + record("rms_lockCode") + " HTTP/1.1", request);
        answers.add(answer);
    }

    private MIDlet passwordPrompt() throws Exception {
        // Answering false directly, with no network, brings the lock to its password prompt.
        MIDlet lock = start("--rms", "memory", "game.lock_gprs");
        ((lock_gprs) lock).handleServerResponse("false");
        return lock;
    }

    private void enter(MIDlet lock, String code, String command) throws Exception {
        // The password field is the form's last item.
        Form form = (Form) shown(lock);
        ((TextField) form.get(form.size() - 1)).setString(code);
        choose(lock, command);
    }

    @Test
    public void firstStartShowsLockFormAndKeepsLockCode() throws Exception {
        // The first start stores a seven-digit lock code and marks the unlock record NotConnect.
        MIDlet lock = start("--rms", "memory", "game.lock_gprs");
        assertEquals(" ORNEK MAGAZA ", shown(lock).getTitle());
        assertTrue(text(lock).contains("Hosgeldiniz."));
        assertTrue(labels(lock).containsAll(java.util.Arrays.asList("DEVAM", "CIKIS")));
        assertTrue(record("rms_lockCode").matches("\\d{7}"));
        assertEquals("NotConnect", record("rms_isUnlock"));
    }

    @Test
    public void devamWithoutServerShowsConnectionErrorThenFalseAnswerAsksPassword() throws Exception {
        // Opening and closing a socket yields a free port where nothing listens, so the first
        // DEVAM gets a refused connection.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        MIDlet lock = start("--rms", "memory", "game.lock_gprs");
        choose(lock, "DEVAM");
        await(() -> text(lock).contains("Baglanti Hatasi!"));

        // Serving on that same port lets Tekrar dene reach the server; a false answer moves the
        // stored state to Connect and shows the SMS password text.
        serve(port);
        fetch(lock, "Tekrar dene", "false");
        await(() -> text(lock).contains("Sifreniz, oyunun ucretlendirilecegi SMS ile"));
        assertEquals("Connect", record("rms_isUnlock"));
    }

    @Test
    public void brokenAnswerShowsConnectionError() throws Exception {
        // An HTML page in place of true or false is treated like a failed connection: the state
        // stays NotConnect and retry is offered.
        serve(0);
        MIDlet lock = start("--rms", "memory", "game.lock_gprs");
        fetch(lock, "DEVAM", "<html>busy</html>");
        await(() -> text(lock).contains("Baglanti Hatasi!"));
        assertEquals("NotConnect", record("rms_isUnlock"));
        assertTrue(labels(lock).contains("Tekrar dene"));
    }

    @Test
    public void trueAnswerUnlocksAndStartsGame() throws Exception {
        // A true answer stores true and switches the display to the game canvas.
        MIDlet lock = start("--rms", "memory", "game.lock_gprs");
        ((lock_gprs) lock).handleServerResponse("true");
        await(() -> shown(lock) instanceof GameCanvas);
        assertEquals("true", record("rms_isUnlock"));
    }

    @Test
    public void wrongAndEmptyPasswordsAreRefused() throws Exception {
        MIDlet lock = passwordPrompt();
        // Both a wrong code and an empty one keep the form with Hatali Sifre! at the top, and the
        // state stays Connect.
        enter(lock, "12345", "Devam");
        assertTrue(text(lock).startsWith("Hatali Sifre!"));
        enter(lock, "", "Tekrar dene");
        assertTrue(text(lock).startsWith("Hatali Sifre!"));
        assertTrue(shown(lock) instanceof Form);
        assertEquals("Connect", record("rms_isUnlock"));
    }

    @Test
    public void laterStartsResumeWhereTheLockStood() throws Exception {
        // File-backed storage under a fresh id carries the lock state between starts: after false
        // the next start opens at the password text, after true it goes straight to the game.
        String[] args = {"--rms", "file", "--id", "lock" + System.nanoTime(), "game.lock_gprs"};
        MIDlet first = start(args);
        ((lock_gprs) first).handleServerResponse("false");
        MIDlet second = start(args);
        assertTrue(text(second).startsWith("Sifreniz"));
        ((lock_gprs) second).handleServerResponse("true");
        MIDlet third = start(args);
        assertTrue(shown(third) instanceof GameCanvas);
    }

    @Test
    public void newPasswordAsksServerAgainAndExitEnds() throws Exception {
        serve(0);
        MIDlet lock = passwordPrompt();
        // Yeni sifre al repeats the server request with the same ID; CIKIS then ends the lock, so
        // it is no longer the current MIDlet.
        fetch(lock, "Yeni sifre al", "false");
        await(() -> text(lock).startsWith("Sifreniz"));
        choose(lock, "CIKIS");
        assertNotSame(lock, MIDletBridge.getCurrentMIDlet());
    }
}
