/*
 * Base for Robolectric app tests: before each test it starts a new WeikeServer and resets the
 * app's shared statics, and after each test it stops that server and any empty-reply server.
 * Helpers create accounts through the server's own HTTP routes, drive screens by typing and
 * clicking, and pump the main looper until replies arrive, so tests read as user steps from Login
 * onward.
 */
package com.cysazo.weikecircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysazo.weikecircle.login.Login;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.WeikeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the app against a fresh server stand-in on 127.0.0.1, starting from Login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Default credentials for logIn(), which makes this account paid up for 30 days.
     */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "secret1";
    protected WeikeServer server;
    private HttpServer emptyServer;

    @Before
    public void startServer() throws IOException {
        server = new WeikeServer(0);
        // These statics outlive a single test, so each is reset here; otherwise a base URL,
        // selected category or token from one test would reach the next.
        CommonUtils.MAIN_URL = server.url();
        CommonUtils.REMAIND_URL = server.url() + "/img/notice.png";
        CommonUtils.SELECT_POSITION = -1;
        AppPrefrence.tokenString = "";
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void stopServer() {
        server.stop();
        // Set only when a test called emptyReplies.
        if (emptyServer != null) {
            emptyServer.stop(0);
        }
    }

    /** Points the app at a server that answers every request with an empty body; returns the paths it is asked for. */
    protected List<String> emptyReplies() throws IOException {
        // A thread-safe list, since the handler adds from the server's thread while the test reads
        // on its own.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back below to build MAIN_URL.
        emptyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptyServer.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Length -1 sends status 200 with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptyServer.start();
        CommonUtils.MAIN_URL = "http://127.0.0.1:" + emptyServer.getAddress().getPort();
        return requests;
    }

    /** An account made through the server's own routes, paid up until the given date (null: unpaid). */
    protected void account(String phone, String password, LocalDate paidUntil) throws IOException {
        post("/reg/sms/" + phone + ".json");
        // Uses the code the server reports for this phone, so registration goes through without
        // reading an SMS.
        post("/reg.json", "phone", phone, "password", password, "code", server.lastCode(phone));
        if (paidUntil != null) {
            server.setPaidUntil(phone, paidUntil);
        }
    }

    /** A request from outside the app (another device, a browser). */
    protected String post(String path, String... params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // Values are URL-encoded and parameters come in name/value pairs; for example,
            // ("phone", "1", "password", "a b") gives "phone=1&password=a+b&".
            form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws IOException on an error status, so a failed request fails the
        // calling test.
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        return body.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds, as the server's replies arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives the condition ten seconds before the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Runs callbacks the HTTP client posted to the main thread, so onResponse code
            // actually executes; the short sleep lets network threads answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets replies arrive for a second, for a request whose failure shows nothing. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition depends only on time, so the looper is pumped for the full second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The next screen that the given one starts, once a reply has led it there. */
    protected static Intent started(Activity from) {
        // peek leaves the intent queued; getNextStartedActivity then removes it, so a later call
        // sees the following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen that the given one starts, brought up as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        // Fails when a different screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as when the system shows the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Login launch() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected MainActivity logIn(String phone, String password) {
        final Login login = launch();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes once the reply has sent it on to MainActivity.
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    protected MainActivity logIn() throws IOException {
        // Paid until 30 days after today.
        account(PHONE, PASSWORD, LocalDate.now().plusDays(30));
        return logIn(PHONE, PASSWORD);
    }
}
