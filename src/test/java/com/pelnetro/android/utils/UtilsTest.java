/*
 * Exercises standalone helpers with plain JUnit and a per-test temporary folder: ZipUtil.zip over
 * a file and a folder tree, MD5Builder over a string, a file and a stream, chunked reads and
 * positioned writes in the two FileAccess classes, and how MobileException filters its code. The
 * write helper creates missing parent folders and returns the file, so setup can be done in one
 * call.
 */
package com.pelnetro.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnetro.android.utils.exception.ExceptionType;
import com.pelnetro.android.utils.exception.MobileException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File file, String text) throws Exception {
        // Needed for nested paths such as dir/sub/c.txt that do not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void zipPutsFilesAtRootAndFoldersAsPrefixes() throws Exception {
        File a = write(new File(tmp.getRoot(), "a.txt"), "A");
        File dir = new File(tmp.getRoot(), "dir");
        write(new File(dir, "b.txt"), "B");
        write(new File(dir, "sub/c.txt"), "C");
        // The out/nested folders don't exist, so the zip call has to create them.
        File dest = new File(tmp.getRoot(), "out/nested/all.zip");

        // A plain file is stored under its bare name, and a folder's files keep their paths below
        // the folder's parent, giving dir/b.txt and dir/sub/c.txt.
        ZipUtil.zip(Arrays.asList(a.getPath(), dir.getPath()), dest.getPath());

        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(dest)) {
            zip.stream().forEach(e -> names.add(e.getName()));
            assertEquals("C", new String(zip.getInputStream(zip.getEntry("dir/sub/c.txt")).readAllBytes(), "UTF-8"));
        }
        // Entry order in the archive is not asserted, so names are sorted before comparing.
        Collections.sort(names);
        assertEquals(Arrays.asList("a.txt", "dir/b.txt", "dir/sub/c.txt"), names);

        // Every name, the first one too, is stored as GBK in its local and its central header.
        File photo = write(new File(tmp.getRoot(), "照片.txt"), "P");
        // Writing to the same destination again replaces the first archive; the non-ASCII name
        // goes first so the first entry is covered too.
        ZipUtil.zip(Arrays.asList(photo.getPath(), a.getPath()), dest.getPath());
        String stored = new String(Files.readAllBytes(dest.toPath()), "ISO-8859-1");
        // ISO-8859-1 maps each byte to one char, so the GBK bytes of the name can be searched in
        // the raw archive; two occurrences split the text into three pieces.
        assertEquals(3, stored.split(new String("照片.txt".getBytes("GBK"), "ISO-8859-1"), -1).length);
    }

    @Test
    public void md5OfStringFileAndStream() throws Exception {
        // Hex MD5 of abc; getting it from the string, the file and the stream shows all three hash
        // the same bytes.
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, MD5Builder.getMD5("abc"));
        assertEquals(abc, MD5Builder.getMD5(write(tmp.newFile("abc.txt"), "abc")));
        assertEquals(abc, MD5Builder.getMD5(new ByteArrayInputStream("abc".getBytes("UTF-8"))));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Builder.getMD5(""));
        // A missing file gives null rather than an exception.
        assertNull(MD5Builder.getMD5(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void fileAccessWritesFromStartAndReadsInChunks() throws Exception {
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            // Each byte holds its index modulo 256, so a byte read back can be checked against its
            // position.
            data[i] = (byte) i;
        }
        String path = new File(tmp.getRoot(), "impls.bin").getPath();
        com.pelnetro.impls.file.FileAccess impl = new com.pelnetro.impls.file.FileAccess(path, 0);
        assertEquals(2500, impl.write(data, 0, 2500));
        assertEquals(2500, impl.getFileLength());
        // Reads come in chunks of at most 1024 bytes from the given offset: 2500 bytes give 1024,
        // 1024, then 2500 - 2048 = 452, and an offset at the end reports length -1.
        assertEquals(1024, impl.getContent(0).length);
        com.pelnetro.impls.file.FileAccess.FileDetail last = impl.getContent(2048);
        assertEquals(452, last.length);
        assertEquals(data[2048], last.b[0]);
        assertEquals(-1, impl.getContent(2500).length);

        String other = new File(tmp.getRoot(), "root.bin").getPath();
        com.pelnetro.FileAccess first = new com.pelnetro.FileAccess(other, 0);
        first.write("abcdef".getBytes("UTF-8"), 0, 6);
        // The second argument is the write position: XYZ written at 4 over abcdef replaces e and f
        // and grows the file to 7 bytes, abcdXYZ.
        com.pelnetro.FileAccess resumed = new com.pelnetro.FileAccess(other, 4);
        assertEquals(3, resumed.write("XYZ".getBytes("UTF-8"), 0, 3));
        assertEquals(7, resumed.getFileLength());
        com.pelnetro.FileAccess.FileDetail all = resumed.getContent(0);
        assertEquals(7, all.length);
        // Only the first length bytes of the buffer hold data, so the array is trimmed before
        // comparing.
        assertArrayEquals("abcdXYZ".getBytes("UTF-8"), Arrays.copyOf(all.b, all.length));
    }

    @Test
    public void mobileExceptionGivesOnlyPositiveNumericCodes() {
        MobileException e = new MobileException(ExceptionType.TIP, "12", "a", "b");
        assertEquals("12", e.getCode());
        assertEquals(ExceptionType.TIP, e.getType());
        assertEquals(100, e.getType().getType());
        assertArrayEquals(new String[] {"a", "b"}, e.getParams());
        assertEquals("Exception Code:12", e.getMessage());
        for (String code : new String[] {"0", "-5", "abc", "", null}) {
            // A code of 12 is kept, but zero, negative, non-numeric, empty and null codes all come
            // back as an empty code.
            assertEquals("", new MobileException(ExceptionType.ERROR, new RuntimeException(), code).getCode());
        }
    }
}
