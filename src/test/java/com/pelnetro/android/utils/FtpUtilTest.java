/*
 * Checks FtpUtil against a real FTP server on loopback. It covers uploads, listings, downloads and
 * deletes of files and folder trees, a base path taken from the address, the skipping of missing
 * paths, and transfers resumed from an offset. Each test starts a fresh server whose user home is
 * a temporary folder, so results are checked by reading that folder directly, and stops the server
 * afterwards.
 */
package com.pelnetro.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plain JUnit: no Android runtime is needed here.
 */
public class FtpUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private File home;
    private FtpUtil ftp;
    private String address;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        int port;
        // Borrows a free port and releases it for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Without write permission the server would refuse uploads and deletes.
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        // Ends with "/", so appending a name gives a base path such as ".../base".
        address = "ftp://127.0.0.1:" + port + "/";
        ftp = new FtpUtil(address, "tester", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Creates parent folders, so nested test files can be written in one call.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void filesAndFoldersMakeTheRoundTrip() throws Exception {
        File local = tmp.newFolder("local");
        File a = write(new File(local, "a.txt"), "alpha");
        File b = write(new File(local, "B.txt"), "beta");
        File tree = new File(local, "tree");
        write(new File(tree, "x.txt"), "x");
        write(new File(tree, "sub/y.txt"), "y");

        // The remote folder is created as needed, and folders are uploaded with their whole tree.
        ftp.upload("/up/deep", tree, a, b);
        assertEquals("alpha", read(new File(home, "up/deep/a.txt")));
        assertEquals("y", read(new File(home, "up/deep/tree/sub/y.txt")));
        // The order is compared exactly, as the server lists it.
        assertArrayEquals(new String[] {"a.txt", "B.txt", "tree"}, ftp.list("/up/deep"));
        Map<String, Integer> types = new HashMap<>();
        for (FTPFile f : ftp.listFile("/up/deep/tree")) {
            types.put(f.getName(), f.getType());
        }
        assertEquals(Integer.valueOf(FTPFile.TYPE_FILE), types.get("x.txt"));
        assertEquals(Integer.valueOf(FTPFile.TYPE_DIRECTORY), types.get("sub"));

        File out = new File(tmp.getRoot(), "out");
        // Files land directly in the local folder; a remote folder arrives as a subfolder of the
        // same name with its contents.
        ftp.download(out.getPath(), "/up/deep/a.txt", "/up/deep/tree");
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("x", read(new File(out, "tree/x.txt")));
        assertEquals("y", read(new File(out, "tree/sub/y.txt")));

        // Deleting a folder takes its contents too; the sibling B.txt stays.
        ftp.delete("/up/deep/a.txt", "/up/deep/tree");
        assertArrayEquals(new String[] {"B.txt"}, ftp.list("/up/deep"));
        assertFalse(new File(home, "up/deep/tree").exists());
    }

    @Test
    public void aBasePathInTheAddressHoldsEveryTransfer() throws Exception {
        // Relative remote paths resolve under "base", so "d" means base/d in the home folder.
        FtpUtil based = new FtpUtil(address + "base", "tester", "secret");
        File local = tmp.newFolder("local");
        File tree = new File(local, "tree");
        write(new File(tree, "x.txt"), "x");
        based.upload("d", write(new File(local, "a.txt"), "alpha"), tree);
        assertEquals("alpha", read(new File(home, "base/d/a.txt")));
        assertEquals("x", read(new File(home, "base/d/tree/x.txt")));

        File out = new File(tmp.getRoot(), "out");
        based.download(out.getPath(), "d/a.txt", "d/tree");
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("x", read(new File(out, "tree/x.txt")));

        based.delete("d/a.txt", "d/tree");
        // Only the contents go; base/d itself remains, now empty.
        assertArrayEquals(new String[0], new File(home, "base/d").list());
    }

    @Test
    public void missingPathsGiveEmptyListsAndAreSkipped() throws Exception {
        write(new File(home, "keep/k.txt"), "k");
        write(new File(home, "gone.txt"), "g");
        // A missing folder lists as empty rather than failing.
        assertEquals(0, ftp.list("/missing").length);

        // The missing path is skipped and the rest is still deleted.
        ftp.delete("/missing", "/gone.txt");
        assertFalse(new File(home, "gone.txt").exists());

        File out = new File(tmp.getRoot(), "out");
        ftp.download(out.getPath(), "/missing", "/keep/k.txt");
        // Only k.txt arrives; the missing path leaves nothing behind.
        assertArrayEquals(new String[] {"k.txt"}, out.list());
    }

    @Test
    public void transfersResumeFromTheirOffset() throws Exception {
        // The server holds the first 4 of the 10 bytes.
        write(new File(home, "r/data.bin"), "0123");
        File full = write(new File(tmp.getRoot(), "full/data.bin"), "0123456789");
        // One-element arrays let the anonymous listener update values the test reads.
        final int[] moved = {0};
        final boolean[] completed = {false};
        FTPDataTransferListener listener = new FTPDataTransferListener() {
            public void started() {}
            public void transferred(int length) { moved[0] += length; }
            public void completed() { completed[0] = true; }
            public void aborted() {}
            public void failed() {}
        };

        // One client serves both transfers; logout in finally releases it even when an assertion
        // fails.
        FTPClient client = ftp.createClient();
        try {
            // Resuming at offset 4 sends bytes 4 to 9 of "0123456789": 6 bytes, appended after the
            // server's "0123".
            ftp.upload(client, "/r", false, full, 4, listener);
            assertEquals("0123456789", read(new File(home, "r/data.bin")));
            assertEquals(6, moved[0]);
            assertTrue(completed[0]);

            File partial = write(new File(tmp.getRoot(), "down/data.bin"), "0123");
            moved[0] = 0;
            // The same resume going down: the local "0123" is extended by the 6 remaining bytes.
            ftp.download(client, partial.getParent(), "/r/data.bin", 4, listener);
            assertEquals("0123456789", read(partial));
            assertEquals(6, moved[0]);
        } finally {
            ftp.logout(client);
        }
    }
}
