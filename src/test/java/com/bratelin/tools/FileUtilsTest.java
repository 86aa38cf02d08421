/*
 * Tests FileUtils on a temporary folder. unpackZip extracts an archive, nested paths included,
 * into a named subfolder. clearDirectory empties that folder but keeps it. copyFile creates the
 * missing folders above the target.
 */
package com.bratelin.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void marketZipIsUnpackedIntoItsFolderAndClearingKeepsTheFolder() throws IOException {
        File dir = tmp.newFolder();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "Market.zip")));
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write("<html/>".getBytes("UTF-8"));
        // This entry gets no data, so it unpacks to an empty file; the test only checks that it
        // exists inside the js folder.
        zip.putNextEntry(new ZipEntry("js/app.js"));
        zip.close();

        FileUtils.unpackZip(dir.getPath() + "/", "Market.zip", "Market");
        File market = new File(dir, "Market");
        assertArrayEquals("<html/>".getBytes("UTF-8"), Files.readAllBytes(new File(market, "index.html").toPath()));
        assertTrue(new File(market, "js/app.js").isFile());

        // Clearing removes every entry, the js subfolder included, but keeps the folder itself.
        FileUtils.clearDirectory(market);
        assertTrue(market.isDirectory());
        assertEquals(0, market.list().length);
    }

    @Test
    public void copyMakesTheTargetFolder() throws IOException {
        File from = tmp.newFile();
        Files.write(from.toPath(), "photo".getBytes("UTF-8"));
        // Neither cache nor a exists yet; b is the target file itself.
        File to = new File(tmp.getRoot(), "cache/a/b");
        FileUtils.copyFile(from.getPath(), to.getPath());
        assertArrayEquals("photo".getBytes("UTF-8"), Files.readAllBytes(to.toPath()));
    }
}
