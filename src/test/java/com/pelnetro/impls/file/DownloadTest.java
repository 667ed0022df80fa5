/*
 * Checks the download helpers Upload and FileLoad against a local HTTP server, and DBUtils copying
 * an asset into an app's databases folder. The server binds a free loopback port and serves a
 * fixed body only at /file.bin; every other path gets a 404 with no body. Download targets are
 * paths relative to external storage and are checked for creating nested folders and for refusing
 * both 404s and paths that climb out with two dots.
 */
package com.pelnetro.impls.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.pelnetro.Upload;
import com.pelnetro.android.utils.DBUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final byte[] BODY = "served bytes".getBytes();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/file.bin");
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            // Closing the body stream ends the exchange, the 404 included.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(BODY);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void downloadsLandInNewNestedFolders() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Neither u/v nor f/g exists beforehand, so success shows each helper creates the parent
        // folders.
        assertTrue(new Upload().startDownload(base + "/file.bin", "u/v/one.bin"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(storage, "u/v/one.bin").toPath()));
        assertTrue(new FileLoad().startDownload(base + "/file.bin", "f/g/two.bin"));
        assertArrayEquals(BODY, Files.readAllBytes(new File(storage, "f/g/two.bin").toPath()));
    }

    @Test
    public void notFoundAndEscapingPathsWriteNothing() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        assertFalse(new Upload().startDownload(base + "/none", "nf/a.bin"));
        assertFalse(new FileLoad().startDownload(base + "/none", "nf/b.bin"));
        // A 404 returns false and leaves not even the folder behind.
        assertEquals(false, new File(storage, "nf").exists());
        assertFalse(new Upload().startDownload(base + "/file.bin", "../x1"));
        assertFalse(new FileLoad().startDownload(base + "/file.bin", "../x2"));
        assertEquals(false, new File(storage.getParentFile(), "x1").exists());
        // A target starting with two dots would land beside the storage folder; both helpers
        // return false and nothing appears there.
        assertEquals(false, new File(storage.getParentFile(), "x2").exists());
    }

    @Test
    public void installedDatabaseHoldsTheAssetBytes() throws Exception {
        String pkg = "com.ralrafen.qzc.dbtest";
        File data = new File("/data");
        // Records the highest folder this test creates among /data, /data/data and the package
        // folder, so the finally block removes only what the test added.
        File created = data.exists() ? new File("/data/data").exists() ? new File("/data/data/" + pkg) : new File("/data/data") : data;
        new File("/data/data/" + pkg).mkdirs();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String dir = "apps/ralrafen/www/images/";
            // Copies the named asset from the given assets folder into the package's databases
            // folder; the expected bytes come straight from the assets for comparison.
            DBUtils.installDbFromExistDir(pkg, dir, "qzc-share-logo.png", context);
            byte[] expected;
            try (InputStream in = context.getAssets().open(dir + "qzc-share-logo.png")) {
                expected = in.readAllBytes();
            }
            assertArrayEquals(expected, Files.readAllBytes(new File("/data/data/" + pkg + "/databases/qzc-share-logo.png").toPath()));
        } finally {
            deleteTree(created);
        }
    }

    /**
     * Children are removed first because File.delete fails on a folder that is not empty.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
