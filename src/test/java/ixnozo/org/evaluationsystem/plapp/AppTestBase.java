package ixnozo.org.evaluationsystem.plapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixnozo.org.evaluationsystem.plapp.activity.ChooseModeActivity;
import ixnozo.org.evaluationsystem.plapp.activity.LoginActivity;
import ixnozo.org.evaluationsystem.plapp.utils.ConstantUtils;
import standin.StandInServer;

/** Starts a fresh server stand-in for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    private HttpServer fixed;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("plapp.server", server.baseUrl());
        // static state of the app outlives one test in the same sandbox
        ConstantUtils.token = null;
        ConstantUtils.NEED_REFRESH = true;
        ConstantUtils.INDEX_STU = "";
        ConstantUtils.GRADE_ID = ConstantUtils.CLASS_ID = ConstantUtils.CLASS_INDEX = 0;
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    /** Runs the main looper (where Volley delivers replies) and the clock until the condition holds, for up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));  // also runs delayed work, e.g. Picasso's delivery
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Logs in through the login screen; returns the intent that opens the home screen. */
    protected Intent login(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());  // the version check is answered
        ((EditText) login.findViewById(R.id.et_userName)).setText(userName);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        return nextStarted(login);
    }

    /** Waits for the next activity the screen starts; returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Posts a request straight to the server stand-in as the app does (form field key); returns the reply. */
    protected JsonObject post(String name, String json) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api-index-" + name + ".html").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("key=" + URLEncoder.encode(json, "UTF-8")).getBytes(UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), UTF_8)).getAsJsonObject();
    }

    /** An NFC card as the system hands it to a screen: an NDEF intent whose first record carries the payload. */
    protected static Intent card(String payload) {
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(), new byte[0], payload.getBytes());
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
    }

    /** The same card as foreground dispatch hands it to the screen in front: a tag intent carrying the NDEF message. */
    protected static Intent tag(String payload) {
        return card(payload).setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
    }

    /** Points the app at a server that answers every request with this body, e.g. what the stand-in never sends. */
    protected void answering(String body) throws IOException {
        if (fixed != null) {
            fixed.stop(0);
        }
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        System.setProperty("plapp.server", "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
