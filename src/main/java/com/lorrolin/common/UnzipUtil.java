package com.lorrolin.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    /**
     * 									UNZIPUTIL
     *
     * This class is used to unzip files, either a single entry or a whole archive.
     */

    private static final int BUFFER_SIZE = 4096;

    /**
     * Extracts a zip entry (file entry)
     * @param zipPath String: zip file
     * @param fileName String: name of the file
     * @param destPath String: location to extract
     * @throws IOException
     */

    public static void extractFile(String zipPath, String fileName, String destPath) throws IOException {
        // Only the first entry whose full name equals fileName is written. If none matches,
        // nothing is written and no error is raised.
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                if (!entry.isDirectory() && fileName.equals(entry.getName())) {
                    // if the entry is a file, extract it
                    String outName = entry.getName();
                    // Strips the folder part of the entry name, so "a/b/c.txt" lands as
                    // destPath/c.txt. FileOutputStream overwrites a file already there.
                    int lastIndex = outName.lastIndexOf('/');
                    if (lastIndex > -1) {
                        outName = outName.substring(lastIndex + 1, outName.length());
                    }
                    String filePath = destPath + File.separator + outName;
                    extractFile(zipIn, filePath);
                    break;
                } else {
                    zipIn.closeEntry();
                }
                entry = zipIn.getNextEntry();
            }
        } finally {
            zipIn.close();
        }
    }

    /**
     * Extracts a zip file (from ZipInputStream) to a file.
     * @param zipIn ZipInputStream to use
     * @param filePath String: where the extracted file is saved
     * @throws IOException
     */

    private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        // Parent folders are not created here. The folder in filePath must already exist or the
        // constructor throws.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            // read returns -1 at the end of the current entry, not of the whole archive.
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        } finally {
            bos.close();
        }
    }

    /**
     * Unzip a zip file
     * @param source String: The zip file path
     * @param destination String: The directory where the file is extracted
     * @throws IOException
     */

    public static void unzip(String source, String destination) throws IOException {
        File dest = new File(destination);
        if(!dest.exists()){
            // mkdir creates only one level, so the parent of destination must already exist.
            dest.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(source));
        try {
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                String filePath = destination + File.separator + entry.getName();
                // skip entries whose path would land outside the destination directory
                if (!new File(filePath).getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    zipIn.closeEntry();
                    entry = zipIn.getNextEntry();
                    continue;
                }
                // A file's folders are made first, as an archive need not list them as entries.
                if (!entry.isDirectory()) {
                    // if the entry is a file, extract it
                    new File(filePath).getParentFile().mkdirs();
                    extractFile(zipIn, filePath);
                } else {
                    // if the entry is a directory, make the directory
                    new File(filePath).mkdirs();
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        } finally {
            zipIn.close();
        }
    }
}
