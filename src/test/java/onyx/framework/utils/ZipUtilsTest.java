package onyx.framework.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sun.media.jai.codec.ForwardSeekableStream;

import onyx.framework.codec.ico.ICOImageDecoder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest
{
	@TempDir
	Path tmp;

	@Test
	void zipsAFolderAndExtractsItAgain() throws Exception
	{
		File l_src = tmp.resolve("media").toFile();
		new File(l_src, "modes").mkdirs();
		Files.writeString(new File(l_src, "media.xml").toPath(), "<media/>");
		Files.writeString(new File(l_src, "modes/one.xml").toPath(), "<mode/>");
		File l_zip = tmp.resolve("media.zip").toFile();

		assertTrue(ZipUtils.createZip(l_src, l_zip));
		String[] l_list = ZipUtils.listZipContents(l_zip);
		Arrays.sort(l_list);
		assertArrayEquals(new String[] { "media.xml", "modes" }, l_list);

		File l_out = tmp.resolve("out").toFile();
		assertTrue(ZipUtils.extractZipContents(l_zip, l_out));
		assertEquals("<mode/>", Files.readString(new File(l_out, "modes/one.xml").toPath()));
	}

	@Test
	void listsTheMatchingFilesOfSubfoldersToo() throws Exception
	{
		File l_src = tmp.resolve("media").toFile();
		new File(l_src, "modes").mkdirs();
		Files.writeString(new File(l_src, "media.xml").toPath(), "<media/>");
		Files.writeString(new File(l_src, "modes/one.xml").toPath(), "<mode/>");
		Files.writeString(new File(l_src, "modes/notes.txt").toPath(), "notes");

		String[] l_list = FileUtils.list(l_src, ".xml");
		Arrays.sort(l_list);
		assertArrayEquals(new String[] { "media.xml", "modes" + File.separator + "one.xml" }, l_list);
	}

	@Test
	void writesAStringThatReadsBackTheSame()
	{
		File l_file = tmp.resolve("price.txt").toFile();
		assertTrue(FileUtils.writeString(l_file, "12 \u20ac"));
		assertEquals("12 \u20ac", FileUtils.readToString(l_file));
	}

	@Test
	void aNumberOutOfRangeParsesToTheDefault()
	{
		assertEquals((short) 7, DefaultParser.parseShortDefault("40000", (short) 7));
		assertEquals(7, DefaultParser.parseIntDefault("3000000000", 7));
	}

	@Test
	void aTruncatedIconFileIsReportedNotDecodedEmpty()
	{
		// the header and one directory entry of a 16x16 icon, then the file ends
		byte[] l_ico = { 0, 0, 1, 0, 1, 0, 16, 16, 0, 0, 1, 0, 32, 0, 0, 0, 0, 0, 22, 0, 0, 0 };
		ICOImageDecoder l_decoder = new ICOImageDecoder(new ForwardSeekableStream(new ByteArrayInputStream(l_ico)), null);
		assertThrows(RuntimeException.class, () -> l_decoder.decodeAsRenderedImage(0));
	}

	@Test
	void refusesAMissingArchive()
	{
		File l_none = tmp.resolve("none.zip").toFile();
		assertNull(ZipUtils.listZipContents(l_none));
		assertFalse(ZipUtils.extractZipContents(l_none, tmp.resolve("x").toFile()));
	}
}
