/*
 * Writes a zip archive from a set of files, naming each entry by the matching index in a parallel
 * name array.
 */
package com.teldatix.zionapksender;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	private static final int BUFFER_SIZE = 128*1024;

	/**
	 * files and fileNames must line up by index, and fileNames must be at least as long as files;
	 * a duplicate entry name makes putNextEntry throw.
	 */
	public static void zip(String[] files, String[] fileNames, String zipFileName) throws Exception {
        BufferedInputStream origin;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(zipFileName);
            try {

                out = new ZipOutputStream(new BufferedOutputStream(
                        dest));
                // One 128 KiB buffer is reused for every file.
                byte data[] = new byte[BUFFER_SIZE];

                for (int i = 0; i < files.length; i++) {
                    FileInputStream fi = new FileInputStream(files[i]);
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);

                    try {
                        ZipEntry entry = new ZipEntry(fileNames[i]);
                        out.putNextEntry(entry);
                        int count;

                        // Copies until read returns -1. Each write uses only count bytes, so a
                        // last partial buffer adds no stale data.
                        while ((count = origin.read(data, 0,
                                BUFFER_SIZE)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        // Each source stream is closed even if the copy fails.
                        origin.close();
                    }
                }
            } finally {
                if (out != null)
                    out.close();
            }
        } finally {
            if (out != null)
                dest.close();
        }
	}
}
