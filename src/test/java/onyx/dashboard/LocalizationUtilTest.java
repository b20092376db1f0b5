package onyx.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.dashboard.localization.LocalizationUtil;
import onyx.framework.localization.DictionaryFile;
import onyx.framework.localization.DictionaryKey;
import onyx.framework.localization.TMXDictionaryParser;
import onyx.framework.localization.TMXDictionaryWriter;
import onyx.framework.localization.XMLDictionaryWriter;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The per-language web pages made by LocalizationUtil from the shipped templates, strings and
 * dictionary of install/Dashboard.
 */
class LocalizationUtilTest
{
	@TempDir
	Path dir;

	@Test
	void pagesAreMadeForEachLanguageWithWorkingLinks() throws Exception
	{
		FileUtils.copyDirectory(Paths.get("install/Dashboard/www").toFile(), dir.resolve("www").toFile());
		FileUtils.copyDirectory(Paths.get("install/Dashboard/localization").toFile(), dir.resolve("localization").toFile());
		LocalizationUtil.main(new String[] { "-tmpdir", dir.resolve("www").toString(), "-tmxdir", dir.resolve("localization").toString(),
				"-strfile", dir.resolve("localization/strings.xml").toString() });

		Path www = dir.resolve("www");
		String deu = Files.readString(www.resolve("jobs.DEU.html"), StandardCharsets.UTF_8);
		assertTrue(deu.contains("<html lang=\"de\">"), deu);
		assertTrue(deu.contains("<title>Aufträge</title>") && deu.contains("<th>Drucker</th>"), deu);
		assertTrue(deu.contains("<th>Status</th>"), "a string the dictionary lacks stays English");
		assertFalse(deu.contains("${"), deu);
		String cht = Files.readString(www.resolve("jobs.CHT.html"), StandardCharsets.UTF_8);
		assertTrue(cht.contains("<title>Jobs</title>") && !cht.contains("${"), "a language the dictionary lacks takes the English text");
		assertTrue(Files.readString(www.resolve("devices.ZHS.html")).contains("<html lang=\"zh-CN\">"));
		assertTrue(Files.readString(www.resolve("js/log.FRA.js")).contains("'The job log is not available.'"));

		int pages = 0;
		for (String lang : new String[] { "ENU", "CHT", "ZHS", "ESP", "DEU", "FRA", "ITA", "NLD", "PLK", "CSY", "JPN", "KOR", "PTG", "TRK" })
		{
			for (String page : new String[] { "jobs", "devices", "log" })
			{
				String html = Files.readString(www.resolve(page + "." + lang + ".html"), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("(?:href|src)=\"([^\"]+)\"").matcher(html);
				while (m.find())
					assertTrue(Files.isRegularFile(www.resolve(m.group(1))), page + "." + lang + ".html links " + m.group(1));
				pages++;
			}
		}
		assertEquals(42, pages);
	}

	@Test
	void aStringWithADollarSignIsPutInAsWritten() throws Exception
	{
		FileUtils.copyDirectory(Paths.get("install/Dashboard/www").toFile(), dir.resolve("www").toFile());
		FileUtils.copyDirectory(Paths.get("install/Dashboard/localization").toFile(), dir.resolve("localization").toFile());
		Path strings = dir.resolve("localization/strings.xml");
		Files.writeString(strings, Files.readString(strings).replace(">Media<", ">Media ($/m2)<"));
		LocalizationUtil.main(new String[] { "-tmpdir", dir.resolve("www").toString(), "-tmxdir", dir.resolve("localization").toString(),
				"-strfile", strings.toString() });
		assertTrue(Files.readString(dir.resolve("www/jobs.DEU.html"), StandardCharsets.UTF_8).contains("<th>Media ($/m2)</th>"));
	}

	@Test
	void aDictionarySplitByLanguageKeepsItsTranslationsAndBase() throws Exception
	{
		String tmx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tmx version=\"1.4\"><header srclang=\"fr\"/><body>"
				+ "<tu><tuv xml:lang=\"fr\"><seg>Imprimer</seg></tuv><tuv xml:lang=\"de\"><seg>Drucken</seg></tuv></tu></body></tmx>";
		DictionaryFile dictionary = new DictionaryFile(new TMXDictionaryParser(), new ByteArrayInputStream(tmx.getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream german = new ByteArrayOutputStream();
		assertTrue(dictionary.save(new TMXDictionaryWriter(new Locale("de")), german));

		DictionaryFile back = new DictionaryFile(new TMXDictionaryParser(), new ByteArrayInputStream(german.toByteArray()));
		assertEquals(Locale.FRENCH, back.getBaseLocale());
		assertEquals("Drucken", back.getTranslation(new DictionaryKey("Imprimer"), new Locale("de")).getValue());
	}

	@Test
	void aDictionaryWithAVariantButNoCountrySavesAndReadsBack() throws Exception
	{
		String xml = "<dictionary><language name=\"en\"><entry id=\"1\">Print</entry></language>"
				+ "<language name=\"ca\"><variant name=\"VALENCIA\"><entry id=\"1\">Imprimir</entry></variant></language></dictionary>";
		DictionaryFile dictionary = new DictionaryFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		assertTrue(dictionary.save(new XMLDictionaryWriter(), saved));

		DictionaryFile back = new DictionaryFile(new ByteArrayInputStream(saved.toByteArray()));
		assertEquals("Imprimir", back.getTranslation(new DictionaryKey("Print"), new Locale("ca", "", "VALENCIA")).getValue());
	}
}
