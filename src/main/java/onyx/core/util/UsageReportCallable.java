/*
 * Sends one usage report as an HTTP GET and maps the response to a Result. It reads the shared
 * enabled flag and the report's properties map. It builds a query string of URL-encoded fields,
 * starting with the license serial. Which product fields follow depends on whether the report has
 * properties.
 */
package onyx.core.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import onyx.core.util.UsageReport.Result;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

class UsageReportCallable implements Callable<Result> {

	final UsageReport report;

	public UsageReportCallable(UsageReport rprt) {
		report = rprt;
	}

	@Override
	public Result call() throws IOException {
		// Returns before any network access or license lookup when reporting is off.
		if (!UsageReport.enabled)
			return Result.DISABLED;
		String urlBase = Customizer.getInstance().getString("usage_reporter_path");
		if (urlBase == null)
			urlBase = "http://data1.reporting.example/v2/index.php?";
		// The base is expected to end at the query separator, because buildReport output is
		// appended directly.
		String url = urlBase + buildReport();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request; any code other than 200 counts as FAILURE, while an
		// IOException reaches the caller through the Future.
		if (c.getResponseCode() == 200)
			return Result.SUCCESS;
		else
			return Result.FAILURE;
	}

	/**
	 * Every key and value is URL-encoded as UTF-8. For example, resolution="720 dpi" becomes
	 * "&resolution=720+dpi".
	 */
	private String buildReport() throws UnsupportedEncodingException {
		String licenseSlot = OnyxSecurityManager.getProvider().getLicenseSerial();
		String prodVersion = OnyxApp.getVersionNumber();
		String prodName = Customizer.getInstance().getString("application_name");
		Locale prodLocale = OnyxApp.getRunningLocale();

		String encoding = "UTF-8";
		// Properties are unset when the report was created without a mode.
		String mainReportBody = String.format("key=%s", URLEncoder.encode(licenseSlot, encoding));
		// A null map adds the locale, name and version. A non-null but empty map matches neither
		// branch, so only the key is sent.
		if (report.properties == null) {
			mainReportBody = mainReportBody.concat(String.format(
					"&productlanguage=%s&productname=%s&productversion=%s",
					URLEncoder.encode(prodLocale.toString(), encoding),
					URLEncoder.encode(prodName, encoding),
					URLEncoder.encode(prodVersion, encoding)));
		}
		// Properties add name and version but no language; map order decides the order of the
		// pairs.
		if (report.properties != null && report.properties.size() > 0) {
			mainReportBody = mainReportBody.concat(String.format("&productname=%s&productversion=%s",
					URLEncoder.encode(prodName, encoding),
					URLEncoder.encode(prodVersion, encoding)));
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> aProperty : report.properties.entrySet()) {
				String key = aProperty.getKey();
				String value = aProperty.getValue();
				builder.append("&");
				builder.append(URLEncoder.encode(key, encoding));
				builder.append("=");
				builder.append(URLEncoder.encode(value, encoding));
			}
			mainReportBody = mainReportBody.concat(builder.toString());
		}
		return mainReportBody;
	}
}
