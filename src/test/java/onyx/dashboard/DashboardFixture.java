package onyx.dashboard;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import onyx.dashboard.utils.PrintHistoryUtil;

/**
 * The working layout the service reads, written under a temporary root in the places the code
 * names relative to its bin folder: the RIP queue server's files (AutoServ.cfg with two printer
 * queues, their QueueXML.info and PrinterXML.Info, Cutters.cfg, the job log), the printer
 * repository (db/Printers), the sqlite databases (records/) and the web folder. The service runs
 * in its own process started in Dashboard/bin, on 127.0.0.1 and a free port.
 */
final class DashboardFixture
{
	static final String P1 = "Printer A";
	static final String P2 = "Printer B";

	final Path root;
	final Path bin;
	final Path queue1;
	final Path queue2;
	Process process;
	int port;
	File log;

	DashboardFixture(Path root) throws Exception
	{
		this.root = root;
		bin = root.resolve("Dashboard/bin");
		queue1 = root.resolve("Server/Queues/" + P1);
		queue2 = root.resolve("Server/Queues/" + P2);
		write("Dashboard/www/jobs.html", "<html><body>jobs page</body></html>\n");
		write("Dashboard/www/devices.html", "<html><body>devices page</body></html>\n");
		Files.createDirectories(root.resolve("Dashboard/Preview"));
		Files.createDirectories(bin.resolve("c:/temp"));
		write("Server/AutoServ.cfg", "Server {\n DisplayMode { 3 }\n}\nQueues {\n"
				+ " Queue {\n  Name { \"" + P1 + "\" }\n  SrcDir { \"../../Server/Queues/" + P1 + "/\" }\n  WorkDir { \"../../Server/Queues/" + P1 + "/Work/\" }\n }\n"
				+ " Queue {\n  Name { \"" + P2 + "\" }\n  SrcDir { \"../../Server/Queues/" + P2 + "/\" }\n  WorkDir { \"../../Server/Queues/" + P2 + "/Work/\" }\n }\n"
				+ " Queue {\n  Name { \"Old\" }\n  SrcDir { \"../../Server/Queues/Old\" }\n  WorkDir { \"../../Server/Queues/Old/Work\" }\n  Inactive { 1 }\n }\n"
				+ "}\n");
		write("Server/Cutters.cfg", "Cutters {\n Cutter { Name { \"Plotter 1\" } Port { \"TCP\" } }\n}\n");
		write("Server/JobLog.xml", "<joblog><entry job=\"Job 1\" printer=\"" + P1 + "\" state=\"printed\"/></joblog>\n");
		writeQueue(queue1, P1, "Job 1", "Job 2", "Dev A1");
		writeQueue(queue2, P2, "Other", null, "Dev B1");
		write("Server/Queues/" + P1 + "/Banner/Info/Default.set",
				"NumCopies { 2 }\nPrintMedia { \"Glossy\" }\nPrintMode { \"720 dpi\" }\nRotation { 1 }\n");
		writePrinterDb();
		writeDatabases();
	}

	private static String job(String name, String guid, String status)
	{
		return "  <job>\n   <id job_name=\"" + name + "\" guid=\"" + guid + "\"/>\n"
				+ "   <status>" + status + "</status>\n   <media>Glossy[Photo]</media>\n   <mode>720 dpi</mode>\n"
				+ "   <width>10.0</width>\n   <height>8.0</height>\n   <copies>1</copies>\n"
				+ "   <registration_marks>false</registration_marks>\n   <crop_marks>true</crop_marks>\n  </job>\n";
	}

	/** The GUID the queue gives a job, a UUID made from its name. */
	static String guid(String job)
	{
		return java.util.UUID.nameUUIDFromBytes(job.getBytes(StandardCharsets.UTF_8)).toString();
	}

	private void writeQueue(Path queue, String printer, String job1, String job2, String device) throws IOException
	{
		StringBuilder q = new StringBuilder("<queue_info>\n <jobs>\n");
		q.append(job(job1, guid(job1), "Ready"));
		if (job2 != null)
			q.append(job(job2, guid(job2), "Held").replace("  </job>", "   <bleed><bleedMarks foldTop=\"true\" foldBottom=\"false\""
					+ " foldLeft=\"false\" foldRight=\"false\" banner=\"true\"/></bleed>\n  </job>"));
		q.append(" </jobs>\n <printers>\n");
		q.append("  <printer name=\"" + device + "\" display_name=\"" + device + "\" media=\"Glossy\" status=\"Idle\""
				+ " placement=\"0\" trigger_flags=\"0\" pagesize=\"A4\" printmaxx=\"54.0\" printmaxy=\"100.0\"/>\n");
		q.append(" </printers>\n</queue_info>\n");
		write(root.relativize(queue.resolve("Info/QueueXML.info")).toString(), q.toString());
		write(root.relativize(queue.resolve("Info/PrinterXML.Info")).toString(),
				"<printer_info>\n <medias>\n  <media name=\"Glossy[Photo]\"><mode name=\"720 dpi\"/><mode name=\"1440 dpi\"/></media>\n"
				+ "  <media name=\"Plain\"><mode name=\"360 dpi\"/></media>\n </medias>\n"
				+ " <page_sizes>\n  <page name=\"A4\" width=\"8.27\" height=\"11.69\"/>\n  <page name=\"Letter\" width=\"8.5\" height=\"11\"/>\n </page_sizes>\n"
				+ " <quicksets>\n  <quickset name=\"Banner\"/>\n </quicksets>\n</printer_info>\n");
		Files.createDirectories(queue.resolve("Work"));
	}

	private void writePrinterDb() throws IOException
	{
		String p = "db/Printers/" + P1 + "/";
		write(p + ".Settings.xml", "<node name=\"Printer\">\n <node name=\"PortName\" value=\"TCP/IP\"/>\n"
				+ " <node name=\"PortData\" value=\"127.0.0.1:9100\"/>\n"
				+ " <node name=\"PortList\">\n  <node name=\"Dev A1\" type=\"File\" value=\"out.prn\"/>\n </node>\n"
				+ " <node name=\"DotInfo\">\n  <node name=\"Units\" value=\"ml\"/>\n </node>\n</node>\n");
		write(p + "Medias/Photo/Glossy/.Settings.xml", "<node name=\"Media\">\n <node name=\"InkCfg\">\n"
				+ "  <node name=\"MLInfo\">\n   <node name=\"Inks\"><node name=\"Cyan\"/><node name=\"Black\"/><node name=\"Magenta\"/></node>\n  </node>\n"
				+ "  <node name=\"ColorOrder\"><node name=\"Black\"/><node name=\"Yellow\"/><node name=\"Cyan\"/><node name=\"Magenta\"/></node>\n"
				+ " </node>\n</node>\n");
		write(p + "Medias/Photo/Glossy/Modes/720 dpi/.Settings.xml", "<node name=\"Mode\">\n"
				+ " <node name=\"PrinterSettings\"><node name=\"Resolution\" value=\"720\"/></node>\n</node>\n");
	}

	private void writeDatabases() throws Exception
	{
		Files.createDirectories(root.resolve("records"));
		Class.forName("org.sqlite.JDBC");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("records/ServerInfo.db"));
				Statement s = c.createStatement())
		{
			s.execute("CREATE TABLE printers (printer TEXT, port_data_site_wide_fmt TEXT, web_interface TEXT)");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO printers VALUES (?, ?, ?)"))
			{
				ps.setString(1, P1);
				ps.setString(2, "%s:9100");
				ps.setString(3, "http://127.0.0.1/printer");
				ps.execute();
			}
		}
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("records/PrintHistory.db"));
				Statement s = c.createStatement())
		{
			s.execute("CREATE TABLE PrintRecord (id INTEGER PRIMARY KEY, created_time INTEGER, modified_time INTEGER,"
					+ " print_start_time TEXT, print_end_time TEXT, printer TEXT, media TEXT, mode TEXT, page_size TEXT,"
					+ " width REAL, height REAL, page_count INTEGER, support_physical_print_record INTEGER, print_failed INTEGER)");
			s.execute("CREATE TABLE PrintRecordJobs (id INTEGER PRIMARY KEY, print_record_id INTEGER, jobname TEXT,"
					+ " total_area REAL, size_str TEXT, copies INTEGER, ink_use TEXT, resolution TEXT, pattern TEXT, process_time TEXT)");
			s.execute("CREATE TABLE PhysicalPrintRecord (id INTEGER PRIMARY KEY, created_time INTEGER, modified_time INTEGER,"
					+ " printrecord_id INTEGER, print_start_time TEXT, print_end_time TEXT, print_status INTEGER, print_info TEXT)");
			s.execute("CREATE TABLE PrintJobSnapShot (printer TEXT, jobname TEXT, jobxml TEXT)");
			String[][] records = { { "1", "100", P1, "Job 1" }, { "2", "200", P2, "Other" } };
			for (String[] r : records)
			{
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO PrintRecord VALUES (?, ?, ?, '2024-01-02 10:00:00',"
						+ " '2024-01-02 10:05:00', ?, ?, ?, ?, 10.0, 8.0, 1, 1, 0)"))
				{
					ps.setInt(1, Integer.parseInt(r[0]));
					ps.setLong(2, Long.parseLong(r[1]));
					ps.setLong(3, Long.parseLong(r[1]));
					ps.setString(4, PrintHistoryUtil.encrypt(r[2]));
					ps.setString(5, PrintHistoryUtil.encrypt("Glossy"));
					ps.setString(6, PrintHistoryUtil.encrypt("720 dpi"));
					ps.setString(7, PrintHistoryUtil.encrypt("A4"));
					ps.execute();
				}
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO PrintRecordJobs VALUES (?, ?, ?, 80.0, '10 x 8', 1,"
						+ " 'C:1.0', '720', 'none', '12')"))
				{
					ps.setInt(1, Integer.parseInt(r[0]));
					ps.setInt(2, Integer.parseInt(r[0]));
					ps.setString(3, PrintHistoryUtil.encrypt(r[3]));
					ps.execute();
				}
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO PhysicalPrintRecord VALUES (?, ?, ?, ?,"
						+ " '2024-01-02 10:00:00', '2024-01-02 10:05:00', 1, ?)"))
				{
					ps.setInt(1, Integer.parseInt(r[0]));
					ps.setLong(2, Long.parseLong(r[1]));
					ps.setLong(3, Long.parseLong(r[1]));
					ps.setInt(4, Integer.parseInt(r[0]));
					ps.setString(5, PrintHistoryUtil.encrypt("printed"));
					ps.execute();
				}
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO PrintJobSnapShot VALUES (?, ?, ?)"))
				{
					ps.setString(1, r[2]);
					ps.setString(2, r[3]);
					ps.setString(3, PrintHistoryUtil.encrypt("<job name=\"" + r[3] + "\" guid=\"{snap-" + r[0] + "}\"><media>Glossy</media></job>"));
					ps.execute();
				}
			}
		}
	}

	void write(String relative, String text) throws IOException
	{
		Path p = root.resolve(relative);
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] jpeg(int w, int h) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Starts the service in its own process in Dashboard/bin and waits until it answers. */
	void start(String... args) throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Dorg.restlet.address=127.0.0.1");
		cmd.add(DashboardTestMain.class.getName());
		cmd.add("-p");
		cmd.add(String.valueOf(port));
		for (String a : args)
			cmd.add(a);
		log = root.resolve("service.log").toFile();
		process = new ProcessBuilder(cmd).directory(bin.toFile()).redirectErrorStream(true)
				.redirectOutput(log).start();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			if (!process.isAlive())
				throw new IllegalStateException("the service ended: " + Files.readString(log.toPath()));
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return;
			}
			catch (IOException e)
			{
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the service did not answer: " + Files.readString(log.toPath()));
	}

	void stop() throws InterruptedException
	{
		if (process != null)
		{
			process.destroy();
			process.waitFor(10, TimeUnit.SECONDS);
		}
	}

	/** One HTTP reply: status, headers and body. */
	static final class Reply
	{
		int status;
		String contentType;
		HttpURLConnection connection;
		byte[] body;

		String text()
		{
			return new String(body, StandardCharsets.UTF_8);
		}

		String header(String name)
		{
			return connection.getHeaderField(name);
		}
	}

	String url(String path)
	{
		return "http://127.0.0.1:" + port + path;
	}

	Reply call(String method, String path, String contentType, byte[] body) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		c.setRequestMethod(method);
		c.setReadTimeout(30000);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body);
			}
		}
		Reply r = new Reply();
		r.connection = c;
		r.status = c.getResponseCode();
		r.contentType = c.getContentType();
		try (InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream())
		{
			r.body = in == null ? new byte[0] : in.readAllBytes();
		}
		return r;
	}

	Reply get(String path) throws IOException
	{
		return call("GET", path, null, null);
	}

	Reply postForm(String path, String name, String value) throws IOException
	{
		return call("POST", path, "application/x-www-form-urlencoded",
				(name + "=" + java.net.URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
	}

	/** A multipart/form-data body of the given parts (name, value) in order. */
	Reply postMultipart(String path, String[][] parts, byte[] file) throws IOException
	{
		String boundary = "----dashboardtest";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String[] part : parts)
		{
			b.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
			if (part[0].equals("jobfile"))
			{
				b.write(("Content-Disposition: form-data; name=\"jobfile\"; filename=\"" + part[1] + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				b.write(file);
			}
			else
			{
				b.write(("Content-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n" + part[1]).getBytes(StandardCharsets.UTF_8));
			}
			b.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		b.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return call("POST", path, "multipart/form-data; boundary=" + boundary, b.toByteArray());
	}

	/** The request files (.rqx) the service has dropped into a queue folder, as text. */
	static List<String> requests(Path queue) throws IOException
	{
		List<String> out = new ArrayList<String>();
		try (var s = Files.list(queue))
		{
			for (Path p : (Iterable<Path>) s.sorted()::iterator)
				if (p.getFileName().toString().endsWith(".rqx"))
					out.add(Files.readString(p));
		}
		return out;
	}

	static void clearRequests(Path queue) throws IOException
	{
		try (var s = Files.list(queue))
		{
			for (Path p : (Iterable<Path>) s::iterator)
				if (p.getFileName().toString().endsWith(".rqx"))
					Files.delete(p);
		}
	}
}
