/*
 * Checks that UnzipUtil.unzip creates the parent folders of a zip entry named "a/b/c.txt" when the
 * archive has no separate entries for "a/" or "a/b/". The test writes that one-file archive into a
 * JUnit TemporaryFolder, unzips it to a folder that does not exist yet, and reads the file back as
 * UTF-8.
 */
package com.lorrolin.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnzipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipMakesTheFoldersOfNestedFilesThatHaveNoEntryOfTheirOwn() throws Exception {
        File zip = folder.newFile("nested.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("a/b/c.txt"));
        out.write("drip".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        // out is not created here, so unzip must make out, out/a and out/a/b itself.
        File dest = new File(folder.getRoot(), "out");

        UnzipUtil.unzip(zip.getPath(), dest.getPath());

        assertEquals("drip", new String(Files.readAllBytes(new File(dest, "a/b/c.txt").toPath()), "UTF-8"));
    }
}
