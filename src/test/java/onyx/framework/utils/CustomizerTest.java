package onyx.framework.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import onyx.framework.localization.ResourceFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The theme jar the build makes and signs (install/bin/lib/data.jar, with the build's certificate as
 * store.bin on the classpath) and the rule that Customizer reads only a jar signed by that key.
 */
class CustomizerTest
{
	private static final File THEME = new File("install/bin/lib/data.jar");

	@TempDir
	Path tmp;

	@Test
	void writesThemeEntriesOutAndGivesThemToThePrograms() throws Exception
	{
		File l_icon = tmp.resolve("icon.png").toFile();
		File l_name = tmp.resolve("name.txt").toFile();
		File l_none = tmp.resolve("none.txt").toFile();

		Customizer.main(new String[] { THEME.getPath(), "application_icon", l_icon.getPath() });
		Customizer.main(new String[] { THEME.getPath(), "application_name", l_name.getPath() });
		Customizer.main(new String[] { THEME.getPath(), "no_such_key", l_none.getPath() });

		assertArrayEquals(Files.readAllBytes(Path.of("src/theme/images/icon.png")), Files.readAllBytes(l_icon.toPath()));
		assertFalse(l_none.exists());

		Customizer l_theme = Customizer.getInstance();
		assertTrue(l_theme.isValid());
		assertEquals(Files.readString(l_name.toPath()), l_theme.getString("application_name"));
		assertEquals(32, l_theme.getImage("application_icon").getIconWidth());
		assertNotNull(l_theme.getImage("application_splash_screen"));
		assertEquals("file", l_theme.getURL("help_url").getProtocol());
		assertEquals(16, l_theme.getColor("device_margin_color").getAlpha());
		assertEquals("127.0.0.1", new java.net.URL(l_theme.getString("usage_reporter_path")).getHost());
	}

	@Test
	void refusesAnUnsignedTheme() throws Exception
	{
		assertRefused(copyTheme(tmp.resolve("unsigned.jar").toFile(), false, null));
	}

	@Test
	void refusesAThemeSignedByAnotherKey() throws Exception
	{
		File l_unsigned = copyTheme(tmp.resolve("unsigned.jar").toFile(), false, null);
		File l_keys = tmp.resolve("other.p12").toFile();
		char[] l_pass = "other-pass".toCharArray();
		Process l_keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "other", "-keyalg", "EC", "-dname", "CN=other", "-validity", "1",
			"-keystore", l_keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(l_pass))
			.redirectErrorStream(true).start();
		l_keytool.getInputStream().readAllBytes();
		assertEquals(0, l_keytool.waitFor());

		KeyStore l_store = KeyStore.getInstance(l_keys, l_pass);
		KeyStore.PrivateKeyEntry l_key = (KeyStore.PrivateKeyEntry)l_store.getEntry("other", new KeyStore.PasswordProtection(l_pass));
		File l_signed = tmp.resolve("other.jar").toFile();
		try (ZipFile l_in = new ZipFile(l_unsigned); FileOutputStream l_out = new FileOutputStream(l_signed))
		{
			new JarSigner.Builder(l_key).build().sign(l_in, l_out);
		}

		assertRefused(l_signed);
	}

	@Test
	void refusesAThemeChangedAfterSigning() throws Exception
	{
		assertRefused(copyTheme(tmp.resolve("changed.jar").toFile(), true,
			"<resource><res key=\"application_name\" type=\"string\">changed</res></resource>"));
	}

	@Test
	void readsAThemeWithABrokenSettingsFileAsHavingNoEntries() throws Exception
	{
		File l_unsigned = copyTheme(tmp.resolve("unsigned.jar").toFile(), false, "<resource><res key=");
		char[] l_pass = "build-only".toCharArray();
		KeyStore l_store = KeyStore.getInstance(new File("target/theme/signing.p12"), l_pass);
		KeyStore.PrivateKeyEntry l_key = (KeyStore.PrivateKeyEntry)l_store.getEntry("onyx", new KeyStore.PasswordProtection(l_pass));
		File l_signed = tmp.resolve("broken.jar").toFile();
		try (ZipFile l_in = new ZipFile(l_unsigned); FileOutputStream l_out = new FileOutputStream(l_signed))
		{
			new JarSigner.Builder(l_key).build().sign(l_in, l_out);
		}

		Customizer l_theme = Customizer.getInstance();
		l_theme.setFile(l_signed);
		assertTrue(l_theme.isValid());
		assertNull(l_theme.getString("application_name"));
	}

	@Test
	void buildsSettingsWithoutAThemeFile() throws Exception
	{
		Constructor<Customizer> l_new = Customizer.class.getDeclaredConstructor();
		l_new.setAccessible(true);
		Customizer l_settings = l_new.newInstance();
		assertTrue(l_settings.addKey("string", "application_name", "Sample"));
		File l_file = tmp.resolve("settings.xml").toFile();
		l_settings.saveSettings(l_file);
		assertEquals("Sample", new ResourceFile(l_file).getEntry("application_name").getContent());
	}

	private static void assertRefused(File p_jar)
	{
		Customizer l_theme = Customizer.getInstance();
		l_theme.setFile(p_jar);
		assertFalse(l_theme.isValid());
		assertNull(l_theme.getString("application_name"));
		assertNull(l_theme.getImage("application_icon"));
	}

	/**
	 * Copies the built theme's entries into a new jar, with or without its signature files, and with another
	 * settings.xml when one is given.
	 */
	private static File copyTheme(File p_dest, boolean p_signature, String p_settings) throws IOException
	{
		try (ZipFile l_in = new ZipFile(THEME); ZipOutputStream l_out = new ZipOutputStream(new FileOutputStream(p_dest)))
		{
			for (Enumeration<? extends ZipEntry> l_e = l_in.entries(); l_e.hasMoreElements();)
			{
				ZipEntry l_entry = l_e.nextElement();
				if (!p_signature && l_entry.getName().startsWith("META-INF/")) continue;
				l_out.putNextEntry(new ZipEntry(l_entry.getName()));
				if (p_settings != null && l_entry.getName().equals("settings.xml")) l_out.write(p_settings.getBytes("UTF-8"));
				else l_out.write(l_in.getInputStream(l_entry).readAllBytes());
				l_out.closeEntry();
			}
		}
		return p_dest;
	}
}
