/*
 * Runs FileLoadPlugin through HostActivity and checks what it prints. A download from a local HTTP
 * server lands under external storage, and an existence check answers by callback status.
 */
package com.pelnetro.H5PlusPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.ralrafen.example.HostActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoadPluginTest {
    /**
     * A new activity per test, so host.lines starts empty.
     */
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    @Test
    public void downloadLandsAndCallsBackOk() throws Exception {
        byte[] body = "page data".getBytes();
        // Port 0 takes any free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort(), url = base + "/d";
            host.call("FileLoadPlugin", "download", new JSONArray(Arrays.asList("cb1", url, "dl/page.txt")));
            // No context serves /none, so the server answers 404 and the plugin must report ERROR.
            host.call("FileLoadPlugin", "download", new JSONArray(Arrays.asList("cb2", base + "/none", "dl/none.txt")));
        } finally {
            // The assertions run after this without waiting, so both downloads and their callbacks
            // must be done when call returns.
            server.stop(0);
        }
        // The relative target path is resolved under external storage.
        assertArrayEquals(body, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "dl/page.txt").toPath()));
        assertEquals(Arrays.asList("cb1 OK []", "cb2 ERROR []"), host.lines);
    }

    @Test
    public void isFileExitsAnswersByStatus() throws Exception {
        // A real file, so the first check is true and the ".missing" sibling false.
        File file = File.createTempFile("exists", ".txt");
        file.deleteOnExit();
        host.call("FileLoadPlugin", "isFileExits", new JSONArray(Arrays.asList("yes", file.getPath())));
        host.call("FileLoadPlugin", "isFileExits", new JSONArray(Arrays.asList("no", file.getPath() + ".missing")));
        assertEquals(Arrays.asList("yes OK []", "no ERROR []"), host.lines);
    }
}
