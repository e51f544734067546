/*
 * Checks the link jobs inside a directory against an HTTP server on the loopback address, so page
 * titles and icons are really fetched and decoded. Each test seeds directory "Work" and its links
 * through the helpers and drives MainActivity via Driver. It waits for the AsyncTask fetches with
 * finishTasks, then compares the rows on screen with what saved() reads back. The served pages
 * name their icons differently, so the tests pin down which icon address gets stored: a touch icon
 * over a plain one, an empty href as none, and a protocol-relative one resolved to https.
 */
package com.jalrotra.URL_Saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The link jobs, against pages served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

    /**
     * Shared by every test in the class and stopped once after the last.
     */
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void servePages() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The relative path requires the tests to run from the module directory; every .png
        // request is answered with these bytes.
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/dialog_color.png"));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? icon : path.equals("/page")
                    ? "<html><head><title>First page</title><link rel=\"icon\" href=\"/icon.png\">"
                    .concat("<link rel=\"apple-touch-icon\" href=\"/touch.png\"></head></html>").getBytes(StandardCharsets.UTF_8)
                    : path.equals("/empty") ? "<html><head><link rel=\"icon\" href=\"\"></head></html>".getBytes(StandardCharsets.UTF_8)
                    : ("<html><head><title>Second page</title><link rel=\"shortcut icon\" href=\"//"
                    + base.substring(7) + "/icon.png\"></head></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "text/html");
            // The length is given up front so the response carries a fixed Content-Length; closing
            // the body ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServing() {
        server.stop(0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app with one directory, "Work" (id 1), holding the given links, and opens it. */
    private static Driver openWork(String... hrefs) {
        // On a fresh database the first note gets id 1, and the links are filed under it with
        // empty name and icon.
        new NotesDbHelper(app()).addNote("Work");
        for (String href : hrefs) {
            new MarksDbHelper(app()).addMark("1", "", href, "");
        }
        Driver driver = new Driver();
        // Row 0 is the only directory; clicking it opens its link list.
        driver.row(0).performClick();
        Driver.idle();
        return driver;
    }

    /** The links saved in "Work": id, page title, address and icon address. */
    private static List<String> saved() {
        // Reading columns 0, 2, 3 and 4 skips the directory id in column 1.
        Cursor cursor = new MarksDbHelper(app()).findByTitle("1");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "|" + cursor.getString(2) + "|" + cursor.getString(3) + "|" + cursor.getString(4));
        }
        cursor.close();
        return rows;
    }

    /**
     * Puts plain text on the system clipboard, where opening a directory looks for a link.
     */
    private static void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void addLinkFetchesTitleAndIcon() throws Exception {
        Driver app = openWork();
        app.tap(R.id.rl);
        EditText address = Driver.dialog().findViewById(R.id.newPop);
        assertEquals("http://", address.getText().toString());
        address.append(base + "/page");
        assertEquals(base + "/page", address.getText().toString());
        address.setText(base.substring(7) + "/page");
        assertEquals(base + "/page", address.getText().toString());

        Driver.dialog().findViewById(R.id.back_to_scene).performClick();
        // Right after send the fetch is still queued, so progress shows and the title reads the
        // saving text until finishTasks lets the fetch complete.
        assertEquals(View.VISIBLE, app.view(R.id.progress).getVisibility());
        assertEquals(app().getString(R.string.saving), app.title());
        Driver.finishTasks();
        assertEquals(View.INVISIBLE, app.view(R.id.progress).getVisibility());
        assertEquals("Work", app.title());
        assertEquals(app().getString(R.string.addLink), ShadowToast.getTextOfLatestToast());
        // The touch icon is stored rather than the plain icon the page also names.
        assertEquals(Arrays.asList("1|First page|" + base + "/page|" + base + "/touch.png"), saved());
        assertEquals("First page", app.rowText(0));
        ImageView icon = app.row(0).findViewById(R.id.imageV);
        // The placeholder has been replaced by the decoded PNG, 8 pixels wide.
        assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        int closed;
        // Binding a socket and closing it yields a port where nothing listens, so the fetch fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        app.tap(R.id.rl);
        Driver.send("http://127.0.0.1:" + closed + "/");
        Driver.finishTasks();
        // A failed fetch still saves the link, with no title or icon, and the row shows the
        // address.
        assertEquals("2||http://127.0.0.1:" + closed + "/|", saved().get(1));
        assertEquals("http://127.0.0.1:" + closed + "/", app.rowText(1));

        app.tap(R.id.rl);
        Driver.send(base + "/empty");
        Driver.finishTasks();
        // An icon with an empty href is stored as no icon.
        assertEquals("3||" + base + "/empty|", saved().get(2));

        // The next fetch waits behind the gate while Back leaves the directory, so its result
        // arrives after the screen that started it is gone.
        CountDownLatch gate = Driver.holdTasks();
        app.tap(R.id.rl);
        Driver.send(base + "/other");
        app.back();
        gate.countDown();
        Driver.finishTasks();
        assertEquals(View.INVISIBLE, app.view(R.id.progress).getVisibility());
        assertEquals("", app.title());
        assertEquals("4|Second page|" + base + "/other|https:" + base.substring(5) + "/icon.png", saved().get(3));
    }

    @Test
    public void clipboardLinkIsOfferedOnce() throws Exception {
        // The address is picked out of the surrounding words.
        copy("read " + base + "/page today");
        Driver app = openWork();
        Dialog offer = Driver.dialog();
        assertEquals(base + "/page", ((TextView) offer.findViewById(R.id.newCopy)).getText().toString());
        // Declining the offer saves nothing.
        offer.findViewById(R.id.btn_no_d).performClick();
        Driver.finishTasks();
        assertEquals(Collections.emptyList(), saved());

        // Reopening with the same clipboard shows no new offer, so only the first dialog has ever
        // been shown.
        app.back();
        app.row(0).performClick();
        Driver.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A new address is offered again, and accepting it fetches and saves the link.
        copy(base + "/other");
        app.back();
        app.row(0).performClick();
        Driver.idle();
        Driver.dialog().findViewById(R.id.btn_yes_d).performClick();
        Driver.finishTasks();
        assertEquals("Second page", app.rowText(0));

        // The accepted address is not offered a second time, so only the two offers were ever
        // shown.
        app.back();
        app.row(0).performClick();
        Driver.idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sharedTextIsSavedInTheChosenDirectory() throws Exception {
        new NotesDbHelper(app()).addNote("Work");
        // Shared text opens the directory list as a chooser, titled with lookDir and with the back
        // button shown.
        Driver app = new Driver(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see " + base + "/page"));
        assertEquals(app().getString(R.string.lookDir), app.title());
        assertEquals(View.VISIBLE, app.view(R.id.back).getVisibility());
        assertEquals(View.INVISIBLE, app.view(R.id.logo).getVisibility());

        // Choosing a directory saves the address found in the text, fetched like a typed one, and
        // then closes the app.
        app.row(0).performClick();
        Driver.finishTasks();
        assertTrue(app.activity.isFinishing());
        assertEquals(Arrays.asList("1|First page|" + base + "/page|" + base + "/touch.png"), saved());

        // This second start shares the test's database; text with no address gives the noLink
        // toast, keeps the activity open and saves nothing more.
        Driver nothing = new Driver(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "nothing to save"));
        nothing.row(0).performClick();
        Driver.finishTasks();
        assertEquals(app().getString(R.string.noLink), ShadowToast.getTextOfLatestToast());
        assertFalse(nothing.activity.isFinishing());
        assertEquals(1, saved().size());
    }

    @Test
    public void tappingALinkOpensIt() {
        Driver app = openWork(base + "/page");
        // With no fetched name, the row shows the address.
        assertEquals(base + "/page", app.rowText(0));
        app.row(0).performClick();
        // The tap starts a view intent for the stored address.
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(base + "/page"), view.getData());
    }

    @Test
    public void editLinkRefetchesItInPlace() throws Exception {
        Driver app = openWork(base + "/page");
        // A long press opens the edit dialog, filled with the stored address.
        app.row(0).performLongClick();
        Driver.idle();
        assertEquals(base + "/page", ((TextView) Driver.dialog().findViewById(R.id.newPop)).getText().toString());

        ((TextView) Driver.dialog().findViewById(R.id.newPop)).setText(base + "/other");
        // Saving refetches the page, and the row keeps id 1, so the link is updated in place
        // rather than added.
        Driver.dialog().findViewById(R.id.back_to_scene).performClick();
        assertEquals(View.VISIBLE, app.view(R.id.progress).getVisibility());
        Driver.finishTasks();
        assertEquals(View.INVISIBLE, app.view(R.id.progress).getVisibility());
        assertEquals("Second page", app.rowText(0));
        assertEquals(Arrays.asList("1|Second page|" + base + "/other|https:" + base.substring(5) + "/icon.png"), saved());
    }

    @Test
    public void deleteLinkAsksAndCancellingBringsItBack() {
        Driver app = openWork(base + "/page");
        // Both No and Back put the card back and keep the link.
        app.swipe(0);
        Dialog ask = Driver.dialog();
        assertEquals(app().getString(R.string.remove_marks), ((TextView) ask.findViewById(R.id.txtNm)).getText().toString());
        ask.findViewById(R.id.btn_no).performClick();
        assertEquals(0f, app.shift(0), 0f);

        app.swipe(0);
        Driver.dialog().onBackPressed();
        assertEquals(0f, app.shift(0), 0f);

        // Confirming deletes the link and shows the list's empty hint.
        app.swipe(0);
        Driver.dialog().findViewById(R.id.btn_yes).performClick();
        Driver.idle();
        assertEquals(Collections.emptyList(), saved());
        assertEquals(0, app.list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, app.view(R.id.textView2).getVisibility());
    }

    @Test
    public void switchedOffSettingsFetchAndOfferNothing() throws Exception {
        // The settings are written before the activity starts, so no clipboard offer appears and
        // the link is saved with neither title nor icon.
        AppPreferences settings = new AppPreferences(app());
        settings.setIconEnabled(false);
        settings.setTitleEnabled(false);
        settings.setClipEnabled(false);
        copy(base + "/other");
        Driver app = openWork();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        app.tap(R.id.rl);
        Driver.send(base + "/page");
        Driver.finishTasks();
        assertEquals(Arrays.asList("1||" + base + "/page|"), saved());
    }
}
