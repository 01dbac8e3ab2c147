/*
 * Checks that ZipUtil.zip and ZipUtil.unzip round-trip a script file and a voice file byte for
 * byte. It also checks that unzip throws IOException for an entry whose name leads outside the
 * target folder, without writing that file.
 */
package ir.bratevan.android.kafshdoozak.util.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cartoonFilesAreZippedAndUnzipped() throws IOException {
        File kaf = tmp.newFile("toon.kaf");
        File voice = tmp.newFile("voice0.amrr");
        Files.write(kaf.toPath(), "scene 1\n".getBytes("UTF-8"));
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        String zip = tmp.getRoot() + "/toon.zip";
        // The source folders are not kept in the zip: unzip puts toon.kaf directly under the
        // output folder.
        ZipUtil.zip(Arrays.asList(kaf.getPath(), voice.getPath()), zip);

        String out = tmp.getRoot() + "/out";
        ZipUtil.unzip(zip, out);
        assertEquals("scene 1\n", new String(Files.readAllBytes(new File(out, "toon.kaf").toPath()), "UTF-8"));
        // the voice is stored as .amr in the zip and gets its hidden name back
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "voice0.amrr").toPath()));
    }

    @Test
    public void entryOutsideTheFolderIsRefused() throws IOException {
        String zip = tmp.getRoot() + "/evil.zip";
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zip));
        // The ../ prefix would put this file in tmp's root, one level above the out folder.
        zipOut.putNextEntry(new ZipEntry("../evil.txt"));
        zipOut.write(1);
        zipOut.close();
        try {
            ZipUtil.unzip(zip, tmp.getRoot() + "/out");
            fail();
        } catch (IOException expected) {
            // Beyond the exception, nothing may exist at the path the entry names.
            assertTrue(!new File(tmp.getRoot(), "evil.txt").exists());
        }
    }
}
