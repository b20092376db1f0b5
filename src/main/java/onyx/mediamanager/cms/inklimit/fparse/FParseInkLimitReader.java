package onyx.mediamanager.cms.inklimit.fparse;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.printer.TableFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs.FileContent;

/**
 * Reads the ink limit from the SCTB and SCTBAUTOVALUES blocks of a table file. The form follows
 * from the SCTB block: two values are the legacy form, otherwise the third value is the type
 * code (1 advanced, 2 basic, 3 multi-channel).
 */
public class FParseInkLimitReader {

	private static final Pattern SCTB = Pattern.compile("\\bSCTB\\s*\\{([^}]*)\\}");
	private static final Pattern AUTO = Pattern.compile("\\bSCTBAUTOVALUES\\s*\\{([^}]*)\\}");

	private InkLimit inkLimit;

	/**
	 * Reads the given table; afterwards getInkLimit returns what was found.
	 */
	public void parse(TableFile table) {
		inkLimit = null;
		if (table == null || !table.isValid() || table.isEncrypted())
			return;
		String text;
		try {
			FileContent content = table.getFile().getContent();
			InputStream in = content.getInputStream();
			try {
				text = IOUtils.toString(in, "ISO-8859-1");
			} finally {
				in.close();
				content.close();
			}
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Unable to read ink limit table " + table.getPath() + " -- " + e.getMessage());
			return;
		}
		parse(text);
	}

	/**
	 * Reads the ink limit from the text of a table.
	 */
	void parse(String text) {
		Matcher m = SCTB.matcher(text);
		if (!m.find())
			return;
		double[] values = toValues(m.group(1));
		if (values == null)
			return;

		if (values.length == 2) {
			inkLimit = new LegacyInkLimit(values[0], values[1] != 0);
			return;
		}
		if (values.length < 11)
			return;
		boolean[] auto = null;
		Matcher a = AUTO.matcher(text);
		if (a.find()) {
			double[] flags = toValues(a.group(1));
			if (flags != null && flags.length >= 2)
				auto = new boolean[] { flags[0] != 0, flags[1] != 0 };
		}
		switch ((int) values[2]) {
			case 1: {
				AdvancedInkLimit limit = new AdvancedInkLimit(values);
				if (auto != null) {
					limit.setAutoBlack(auto[0]);
					limit.setAutoChromatic(auto[1]);
				}
				inkLimit = limit;
				break;
			}
			case 2: {
				BasicInkLimit limit = new BasicInkLimit(values);
				if (auto != null) {
					limit.setAutoBlack(auto[0]);
					limit.setAutoChromatic(auto[1]);
				}
				inkLimit = limit;
				break;
			}
			case 3: {
				MultiChannelInkLimit limit = new MultiChannelInkLimit(values);
				if (auto != null) {
					limit.setAutoBlack(auto[0]);
					limit.setAutoChromatic(auto[1]);
				}
				inkLimit = limit;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * @return the ink limit read by the last parse, or null when the table holds none
	 */
	public InkLimit getInkLimit() {
		return inkLimit;
	}

	private static double[] toValues(String block) {
		String[] tokens = block.trim().split("\\s+");
		if (tokens.length == 0 || tokens[0].length() == 0)
			return null;
		double[] values = new double[tokens.length];
		try {
			for (int i = 0; i < tokens.length; i++)
				values[i] = Double.parseDouble(tokens[i]);
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}
}
