package onyx.dashboard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.dashboard.DashboardFixture.Reply;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dashboard service's HTTP routes and background tasks, called over real HTTP on 127.0.0.1
 * through the service's own router, in one service process started behind the licence check on a
 * layout with two printer queues. The queue server's part is played by the files of the fixture;
 * what the service writes back (.rqx requests, .job tickets, previews) is read from the folders.
 */
class DashboardServiceTest
{
	@TempDir
	static Path root;
	static DashboardFixture f;

	static final String A = "/onyx/printers/Printer%20A";

	@BeforeAll
	static void start() throws Exception
	{
		f = new DashboardFixture(root);
		// previews left from jobs that are gone, next to ones of live and recorded jobs
		f.write("Dashboard/Preview/Printer A_Gone.jpg", "x");
		f.write("Dashboard/Preview/Printer A_Job 2.jpg", "x");
		f.write("Dashboard/Preview/Printer B_Other.jpg", "x");
		f.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		f.stop();
	}

	@BeforeEach
	void clearRequests() throws Exception
	{
		DashboardFixture.clearRequests(f.queue1);
	}

	private static String only(List<String> requests)
	{
		assertEquals(1, requests.size(), requests.toString());
		return requests.get(0);
	}

	@Test
	void printersAreListedFromTheQueueServerConfiguration() throws Exception
	{
		Reply r = f.get("/onyx/printers");
		assertEquals(200, r.status);
		assertTrue(r.contentType.startsWith("text/xml"));
		assertTrue(r.text().contains("<printer name=\"Printer A\" uri=\"" + f.url("/onyx/printers/Printer+A") + "\">"));
		assertTrue(r.text().contains("<printer name=\"Printer B\""));
		assertTrue(r.text().contains("<InkUseUnit>ml</InkUseUnit>"), r.text());
		assertFalse(r.text().contains("Old"), "an inactive queue is left out");
		assertEquals("*", r.header("Access-Control-Allow-Origin"));

		String info = f.get(A).text();
		assertEquals(Files.readString(f.queue1.resolve("Info/PrinterXML.Info")), info);
		assertEquals("Printer Not Found", f.get("/onyx/printers/Nobody").text());

		String ports = f.get(A + "/ports").text();
		assertTrue(ports.contains("<port name=\"Dev A1\" type=\"File\" data=\"out.prn\""), ports);
		assertTrue(ports.contains("type=\"TCP/IP\" data=\"127.0.0.1:9100\" port_data_site_wide_fmt=\"%s:9100\""
				+ " web_interface=\"http://127.0.0.1/printer\""), ports);
	}

	@Test
	void jobsAreListedAndFoundByNameOrGuid() throws Exception
	{
		String list = f.get(A + "/jobs").text();
		assertTrue(list.contains("<job name=\"Job 1\" uri=\"" + f.url(A + "/jobs/Job+1") + "\" guiduri=\""
				+ f.url(A + "/jobs/" + DashboardFixture.guid("Job 1")) + "\"/>"), list);
		assertTrue(list.contains("<job name=\"Job 2\""));

		String data = f.get(A + "/jobs?showData=true&showJobStatus=true").text();
		assertTrue(data.contains("<status>Held</status>"), data);
		assertTrue(data.contains("<crop_marks>true</crop_marks>") && data.contains("<registration_marks>false</registration_marks>"));

		Reply byGuid = f.get(A + "/jobs/" + DashboardFixture.guid("Job 2"));
		assertEquals(200, byGuid.status);
		assertTrue(byGuid.text().contains("<name>Job 2</name>") && byGuid.text().contains("<copies>1</copies>"));
		assertTrue(byGuid.text().contains("uri=\"" + f.url(A + "/jobs/Job+2") + "\""), byGuid.text());
		String byName = f.get(A + "/jobs/Job+1").text();
		assertTrue(byName.contains("<name>Job 1</name>") && byName.contains("uri=\"" + f.url(A + "/jobs/Job+1") + "\""), byName);

		Reply missing = f.get(A + "/jobs/Nothing");
		assertEquals(404, missing.status);
		assertEquals("Job Nothing was not found.", missing.text());
		assertEquals(404, f.get(A + "/jobs/" + DashboardFixture.guid("Nothing")).status);
		assertEquals(404, f.get("/onyx/printers/Nobody/jobs/Job%201").status);
		assertEquals("", f.get("/onyx/printers/Nobody/jobs").text());
	}

	@Test
	void anUploadWritesTheImageAndTheJobTicket() throws Exception
	{
		byte[] image = DashboardFixture.jpeg(4, 3);
		String params = "<job><copies>3</copies><media>Glossy</media><registration_marks>true</registration_marks>"
				+ "<crop_marks>true</crop_marks></job>";
		String[][] parts = { { "jobfilename", "C:\\images\\photo.jpg" }, { "jobfile", "photo.jpg" }, { "jobparams", params } };
		Reply r = f.postMultipart(A + "/jobs", parts, image);
		assertEquals(200, r.status);
		assertEquals("<result>Success!</result>", r.text());
		assertArrayEquals(image, Files.readAllBytes(f.queue1.resolve("EXTRA/photo.jpg")));
		String ticket = Files.readString(f.queue1.resolve("photo_jpg.job"));
		assertTrue(ticket.startsWith("OEM_Job_File {"), ticket);
		assertTrue(ticket.contains("ImagePath {  \"photo.jpg\" }") && ticket.contains("NumCopies { 3 }")
				&& ticket.contains("PrintMedia { \"Glossy\" }") && ticket.contains("RegLines { 1 }"), ticket);

		// the same name again gets a numbered image, and a quickset puts both into its folder
		assertEquals(200, f.postMultipart(A + "/jobs", parts, image).status);
		assertTrue(Files.readString(f.queue1.resolve("photo_jpg_1.job")).contains("ImagePath {  \"photo.jpg_1\" }"));
		assertEquals(200, f.postMultipart(A + "/jobs?quickset=Banner", parts, image).status);
		assertTrue(Files.exists(f.queue1.resolve("Banner/EXTRA/photo.jpg")));
		assertTrue(Files.exists(f.queue1.resolve("Banner/photo_jpg.job")));
	}

	@Test
	void anUploadWithoutItsPartsOrOutsideTheQueueIsRefused() throws Exception
	{
		byte[] image = DashboardFixture.jpeg(2, 2);
		Reply noFile = f.postMultipart(A + "/jobs", new String[][] { { "jobfilename", "a.jpg" }, { "jobparams", "<job/>" } }, image);
		assertEquals(400, noFile.status);
		assertEquals("Bad Request: Missing element", noFile.text());

		String[][] withExtra = { { "jobfilename", "b.jpg" }, { "jobfile", "b.jpg" }, { "jobparams", "<job/>" }, { "additional_1", "123" } };
		assertEquals(400, f.postMultipart(A + "/jobs", withExtra, image).status);

		String[][] parts = { { "jobfilename", "c.jpg" }, { "jobfile", "c.jpg" }, { "jobparams", "<job/>" } };
		Reply escape = f.postMultipart(A + "/jobs?quickset=..%2F..%2FOther", parts, image);
		assertEquals(400, escape.status);
		assertEquals(415, f.postForm(A + "/jobs", "jobparams", "<job/>").status);
		assertEquals(400, f.postMultipart("/onyx/printers/Nobody/jobs", parts, image).status);
		assertFalse(Files.exists(f.queue1.resolve("EXTRA/a.jpg")) || Files.exists(f.queue1.resolve("EXTRA/b.jpg"))
				|| Files.exists(f.queue1.resolve("EXTRA/c.jpg")));
	}

	@Test
	void aJobChangeBecomesAJobModifyRequestOfTheChangedSettings() throws Exception
	{
		Reply r = f.postForm(A + "/jobs/Job%201", "jobparams",
				"<job><copies>4</copies><media>Plain</media><mode>720 dpi</mode><hold_for_operator>true</hold_for_operator></job>");
		assertEquals(200, r.status);
		String rqx = only(DashboardFixture.requests(f.queue1));
		assertTrue(rqx.startsWith("Request {\n JobModify { Job 1 AutoSrvUsr "), rqx);
		assertTrue(rqx.contains("PrintMedia { \"Plain\" }") && rqx.contains("NumCopies { 4 }") && rqx.contains("HoldFlags { 63 }"), rqx);
		assertFalse(rqx.contains("PrintMode"), "an unchanged mode is not sent");

		DashboardFixture.clearRequests(f.queue1);
		assertEquals(200, f.postForm(A + "/jobs/" + DashboardFixture.guid("Job 2") + "?guid=true", "jobparams", "<job><copies>5</copies></job>").status);
		assertTrue(only(DashboardFixture.requests(f.queue1)).contains("JobModify { Job 2 AutoSrvUsr "));

		assertEquals(400, f.postForm(A + "/jobs/Job%201", "jobparams", "<job").status);
		assertEquals(404, f.postForm(A + "/jobs/" + DashboardFixture.guid("None") + "?guid=true", "jobparams", "<job/>").status);
		assertEquals(404, f.postForm("/onyx/printers/Nobody/jobs/Job%201", "jobparams", "<job/>").status);
	}

	@Test
	void bleedMarksAreShownAsSetAndReadBackAsWritten() throws Exception
	{
		// Job 2 has its top fold marks and its banner marks on; its bleed element, sent back for Job 1,
		// asks for the same marks
		String job = f.get(A + "/jobs/Job+2").text();
		Matcher m = Pattern.compile("<bleed[\\s\\S]*</bleed>").matcher(job);
		assertTrue(m.find(), job);
		assertTrue(m.group().contains("foldTop=\"true\" foldBottom=\"false\" foldLeft=\"false\" foldRight=\"false\""), m.group());
		assertEquals(200, f.postForm(A + "/jobs/Job%201", "jobparams", "<job>" + m.group() + "</job>").status);
		String rqx = only(DashboardFixture.requests(f.queue1));
		assertTrue(rqx.contains("FoldMarks { 1 }") && rqx.contains("BannerMarks { 1 }"), rqx);
	}

	@Test
	void jobActionsWriteTheirRequests() throws Exception
	{
		String[][] actions = { { "hold=true", "JobModify { Job 1 AutoSrvUsr  Settings {\n  HoldFlags { 63 }" },
				{ "hold=false", "HoldFlags { 0 }" }, { "move=2", "JobPosition { Job 1 AutoSrvUsr 2 }" },
				{ "state=1", "JobState { Job 1 AutoSrvUsr 1 }" }, { "overprints=3", "JobOemMetadata { Job 1 AutoSrvUsr OceOverprints 3 }" },
				{ "delete=true", "JobDelete { Job 1 AutoSrvUsr  }" } };
		for (String[] a : actions)
		{
			DashboardFixture.clearRequests(f.queue1);
			Reply r = f.get(A + "/jobs/Job%201/actions?" + a[0]);
			assertEquals(202, r.status, a[0]);
			assertTrue(only(DashboardFixture.requests(f.queue1)).contains(a[1]), a[0]);
		}
		DashboardFixture.clearRequests(f.queue1);
		assertEquals(500, f.get(A + "/jobs/Job%201/actions?spin=true").status);
		assertEquals(404, f.get(A + "/jobs/Nothing/actions?hold=true").status);
		assertTrue(DashboardFixture.requests(f.queue1).isEmpty());
	}

	@Test
	void aPreviewIsTakenFromTheWorkFolderOrRequested() throws Exception
	{
		byte[] page1 = DashboardFixture.jpeg(8, 6);
		byte[] page2 = DashboardFixture.jpeg(6, 8);
		Files.write(f.queue1.resolve("Work/Job 1.WebJpg"), page1);
		Files.write(f.queue1.resolve("Work/Job 1.002.WebJpg"), page2);

		Reply r = f.get(A + "/jobs/Job%201/preview");
		assertEquals(200, r.status);
		assertEquals("image/jpeg", r.contentType);
		assertArrayEquals(page1, r.body);
		assertEquals("no-cache", r.header("Cache-Control"));
		assertArrayEquals(page2, f.get(A + "/jobs/" + DashboardFixture.guid("Job 1") + "/preview/2").body);
		assertArrayEquals(page1, Files.readAllBytes(root.resolve("Dashboard/Preview/Printer A_Job 1.jpg")));
		assertFalse(Files.exists(f.queue1.resolve("Work/Job 1.WebJpg")), "the preview is moved out of the work folder");

		long mod = root.resolve("Dashboard/Preview/Printer A_Job 1.jpg").toFile().lastModified();
		String update = f.get(A + "/jobs/Job%201/preview?update=none").text();
		assertTrue(update.contains("<uri>" + f.url(A + "/jobs/Job%201/preview/1") + "</uri><uri>" + f.url(A + "/jobs/Job%201/preview/2")
				+ "</uri><mod>" + mod + "</mod>"), update);
		assertTrue(f.get(A + "/jobs/Job%201/preview?update=" + mod).text().contains("<mod>no</mod>"));
		String jobs = f.get(A + "/jobs?showData=true&showPreviewMod=true").text();
		assertTrue(jobs.contains("<preview_mod ts=\"" + mod + "\">"), jobs);

		// no preview anywhere: the queue server is asked for one, and after its wait the reply is 404
		Reply none = f.get(A + "/jobs/Job%202/preview/3");
		assertEquals(404, none.status);
		assertTrue(only(DashboardFixture.requests(f.queue1)).contains("JobGetJpgPreview { Job 2 \"DashboardUser\""));
		assertEquals(404, f.get(A + "/jobs/Nothing/preview").status);
	}

	@Test
	void devicesAreListedAndChanged() throws Exception
	{
		String list = f.get(A + "/devices").text();
		assertTrue(list.contains("<device name=\"Dev A1\" uri=\"" + f.url(A + "/devices/Dev+A1") + "\"/>"), list);
		assertTrue(f.get(A + "/devices?showData=true").text().contains("<maxx>54.0</maxx>"));
		assertTrue(f.get("/onyx/printers/Printer%20B/devices/Dev%20B1").text().contains("<display_name>Dev B1</display_name>"));
		assertEquals(500, f.get(A + "/devices/Nothing").status);

		Reply post = f.postForm(A + "/devices/Dev%20A1", "deviceparams", "<device><media>Plain</media><pagesize>Letter</pagesize></device>");
		assertEquals("<status>Success</status>", post.text());
		String all = String.join("", DashboardFixture.requests(f.queue1));
		assertTrue(all.contains("PrintSettings { \"Dev A1\" }\n {\n  PrintMedia { \"Plain\" }"), all);
		assertTrue(all.contains("PageSize  { \"Dev A1\" \"Letter\" }"), all);

		DashboardFixture.clearRequests(f.queue1);
		assertEquals(202, f.get(A + "/devices/Dev%20A1/actions?startprint=1").status);
		assertEquals(202, f.get(A + "/devices/Dev%20A1/actions?online=false").status);
		assertEquals(500, f.get(A + "/devices/Dev%20A1/actions?jump=1").status);
		all = String.join("", DashboardFixture.requests(f.queue1));
		assertTrue(all.contains("PrintNow { \"Dev A1\" }") && all.contains("Printer { offline \"Printer A\" }"), all);
	}

	@Test
	void aDevicePrintPreviewIsCopiedAndServed() throws Exception
	{
		assertEquals("0", f.get(A + "/devices/Dev%20A1/printprev?haspreview=x").text());
		byte[] jpeg = DashboardFixture.jpeg(5, 5);
		Files.createDirectories(root.resolve("Server/CFG"));
		Files.write(root.resolve("Server/CFG/Dev A1.PrintPrev.jpg"), jpeg);
		assertEquals("1", f.get(A + "/devices/Dev%20A1/printprev?haspreview=x").text());
		Reply r = f.get(A + "/devices/Dev%20A1/printprev");
		assertEquals("image/jpeg", r.contentType);
		assertArrayEquals(jpeg, r.body);
		assertArrayEquals(jpeg, Files.readAllBytes(root.resolve("Dashboard/Preview/Dev A1.PrintPrev.jpg")));
	}

	@Test
	void mediaInksAndModesComeFromPrinterInfoAndRepository() throws Exception
	{
		String media = f.get(A + "/media").text();
		assertTrue(media.contains("<media_group name=\"Photo\">") && media.contains("<media_group name=\"&lt;Standard&gt;\">"), media);
		assertTrue(media.contains("<media name=\"Glossy\" group=\"Photo\" display_name=\"Glossy[Photo]\" inks_uri=\""
				+ f.url(A + "/media/Photo/Glossy/inks") + "\">"), media);
		assertTrue(media.contains("<mode name=\"1440 dpi\" mode_uri=\"" + f.url(A + "/media/Photo/Glossy/mode/1440+dpi") + "\" />"));

		// the inks of the media in the colour order, the ones without ink limits left out
		String inks = f.get(A + "/media/Photo/Glossy/inks").text();
		assertTrue(inks.contains("<inks>\n<color name=\"Black\"/><color name=\"Cyan\"/><color name=\"Magenta\"/></inks>"), inks);
		String mode = f.get(A + "/media/Photo/Glossy/mode/720%20dpi").text();
		assertTrue(mode.contains("<mode>") && mode.contains("<node name=\"Resolution\" value=\"720\"/>"), mode);
		assertFalse(f.get(A + "/media/Photo/Glossy/mode/..%2F..%2F..%2F..%2F..").text().contains("<node"));

		assertTrue(f.get(A + "/media?refreshMedia=true").text().contains("Refresh Requested"));
		assertTrue(only(DashboardFixture.requests(f.queue1)).contains("PrinterRefresh { \"Printer A\" }"));
		assertEquals("Printer Not Found", f.get("/onyx/printers/Nobody/media").text());
	}

	@Test
	void pageSizesAndQuicksetsAreListed() throws Exception
	{
		String sizes = f.get(A + "/pagesizes").text();
		assertTrue(sizes.contains("<page name=\"A4\" />") && sizes.contains("<page name=\"Letter\" />"), sizes);
		assertTrue(f.get(A + "/pagesizes?showData=true").text().contains("<page height=\"11.69\" name=\"A4\" width=\"8.27\"/>"));
		String sets = f.get(A + "/quicksets").text();
		assertTrue(sets.contains("<quickset name=\"Banner\" uri=\"" + f.url(A + "/quicksets/Banner") + "\"/>"), sets);
		assertEquals(404, f.get(A + "/quicksets/..%2F..%2FPrinter%20B").status);
		assertEquals(404, f.get("/onyx/printers/Nobody/quicksets/Banner").status);
	}

	@Test
	void routesNeedingTheNativeQueueLibraryFailWithoutIt() throws Exception
	{
		// install version, device status, ink levels and the cut-path prefix come from the RIP's
		// native library, which is not on this machine: the code lets the link error reach the caller
		assertEquals(500, f.get("/onyx/dashboard").status);
		assertEquals(500, f.get("/onyx/dashboard?installversion=1").status);
		assertEquals(500, f.get(A + "/status").status);
		assertEquals(500, f.get(A + "/levels").status);
		assertEquals(500, f.get(A + "/quicksets/Banner").status);
	}

	@Test
	void dashboardCommandsAnswerAccepted() throws Exception
	{
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<dashboard>alive</dashboard>", f.get("/onyx/dashboard?alive=1").text());
		assertTrue(f.get("/onyx/dashboard?units=1").text().contains("<dashboard>metric</dashboard>"));
		assertTrue(f.get("/onyx/dashboard?lang=1").text().contains("<dashboard>ENU</dashboard>"));
		assertTrue(f.get("/onyx/dashboard?connect=1").text().contains("<dashboard>true</dashboard>"));
		assertEquals(202, f.get("/onyx/dashboard?port=9999").status);
		Reply bad = f.get("/onyx/dashboard?service=restart");
		assertEquals(500, bad.status);
		assertTrue(bad.text().contains("unknown command"));
	}

	@Test
	void theQueueStatusIsWhetherTheAliveRequestIsTaken() throws Exception
	{
		// the queue server takes the request of the first printer
		Thread server = new Thread(() -> {
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end)
			{
				File[] files = f.queue1.toFile().listFiles((d, n) -> n.endsWith(".rqx"));
				for (File rq : files)
				{
					try
					{
						if (Files.readString(rq.toPath()).contains("Alive { }"))
						{
							rq.delete();
							return;
						}
					}
					catch (Exception e)
					{
						// being written
					}
				}
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		server.start();
		Reply r = f.get("/onyx/dashboard?queuestatus=1");
		server.join();
		assertEquals(202, r.status);
		assertTrue(r.text().contains("<dashboard>1</dashboard>"), r.text());
	}

	@Test
	void cuttersAndJobLogArePassedThrough() throws Exception
	{
		assertEquals(Files.readString(root.resolve("Server/Cutters.cfg")), f.get("/onyx/cutters").text());
		Reply log = f.get("/onyx/joblog");
		assertEquals(200, log.status);
		assertEquals(Files.readString(root.resolve("Server/JobLog.xml")), log.text());
	}

	@Test
	void lastModifiedFollowsQueueLogAndMedia() throws Exception
	{
		String all = f.get("/onyx/dashboard/lastmodified?showjobs=true&showdevices=true&showlog=true&showmedia=true").text();
		long jobs = value(all, "jobs");
		assertEquals(Math.max(f.queue1.resolve("Info/QueueXML.info").toFile().lastModified(),
				f.queue2.resolve("Info/QueueXML.info").toFile().lastModified()), jobs);
		assertEquals(jobs, value(all, "devices"));
		assertEquals(root.resolve("Server/JobLog.xml").toFile().lastModified(), value(all, "joblog"));
		long media = value(all, "media");
		assertTrue(media > 0, all);

		// a changed media setting in the repository moves the media time on
		Path settings = root.resolve("db/Printers/Printer A/Medias/Photo/Glossy/.Settings.xml");
		Files.writeString(settings, Files.readString(settings).replace("Magenta", "Red"));
		long later = media;
		long end = System.currentTimeMillis() + 10000;
		while (later == media && System.currentTimeMillis() < end)
		{
			Thread.sleep(250);
			later = value(f.get("/onyx/dashboard/lastmodified?showmedia=true").text(), "media");
		}
		assertTrue(later > media, "media time " + media + " -> " + later);
		Files.writeString(settings, Files.readString(settings).replace("Red", "Magenta"));
	}

	private static long value(String xml, String element)
	{
		Matcher m = Pattern.compile("<" + element + ">(-?\\d+)</" + element + ">").matcher(xml);
		assertTrue(m.find(), element + " in " + xml);
		return Long.parseLong(m.group(1));
	}

	@Test
	void printHistoryIsReadFromTheDatabase() throws Exception
	{
		String all = f.get("/onyx/printhistory").text();
		assertTrue(all.contains("<PrintRecord id=\"1\">") && all.contains("<PrintRecord id=\"2\">"), all);
		assertTrue(all.contains("<Printer>Printer A</Printer>") && all.contains("<Fname>Job 1</Fname>"), all);
		assertTrue(all.contains("<PrintStartTime ts=\"1704189600000\">"), all);

		String since = f.get("/onyx/printhistory?record_since=150&modified_since=150&job_snapshots=true").text();
		assertFalse(since.contains("<PrintRecord id=\"1\">"), since);
		assertTrue(since.contains("<PrintRecord id=\"2\">"), since);
		assertTrue(since.contains("<JobSnapShots><job name=\"Other\" uri=\"" + f.url("/onyx/printers/Printer+B/jobs/Other") + "\""), since);

		String printers = f.get("/onyx/printhistory?history_printers=true").text();
		assertTrue(printers.contains("<Printers>\n<Printer>Printer A</Printer>\n<Printer>Printer B</Printer>\n</Printers>"), printers);
	}

	@Test
	void theTestEndpointLogsTheCall() throws Exception
	{
		Reply r = f.get("/onyx/testendpoint/job-done?id=7");
		assertEquals(200, r.status);
		assertEquals("Endpoint notification: " + f.url("/onyx/testendpoint/job-done?id=7"), r.text());
		List<String> lines = Files.readAllLines(f.bin.resolve("c:/temp/notification_endpoint.txt"));
		assertTrue(lines.contains(f.url("/onyx/testendpoint/job-done?id=7")), lines.toString());
	}

	@Test
	void webPagesAreServedAndEscapesDiverted() throws Exception
	{
		Reply index = f.get("/");
		assertEquals(200, index.status);
		assertTrue(index.contentType.startsWith("text/html"));
		assertEquals("<html><body>jobs page</body></html>\n", index.text());
		assertEquals("<html><body>devices page</body></html>\n", f.get("/devices").text());
		assertEquals(404, f.get("/missing.html").status);
		Reply escape = f.get("/../records/ServerInfo.db");
		assertEquals(200, escape.status);
		assertEquals(0, escape.body.length);
		assertEquals(0, f.get("/%2e%2e/Server/AutoServ.cfg").body.length);
	}

	@Test
	void crossDomainOptionsAreAnswered() throws Exception
	{
		Reply r = f.call("OPTIONS", A + "/jobs", null, null);
		assertEquals(200, r.status);
		assertEquals("POST, GET", r.header("Access-Control-Allow-Methods"));
	}

	@Test
	void enhancedJobsNeedTheConnectFeature() throws Exception
	{
		assertTrue(f.get(A + "/jobsenhanced").text().contains("<job name=\"Job 1\""));
		String[][] parts = { { "jobfilename", "d.jpg" }, { "jobfile", "d.jpg" }, { "jobparams", "<job/>" }, { "additional_1", "1" } };
		Reply r = f.postMultipart(A + "/jobsenhanced", parts, DashboardFixture.jpeg(2, 2));
		assertEquals(402, r.status);
		assertTrue(r.text().contains("permission(s) on key"), r.text());
		assertEquals(402, f.get(A + "/jobsenhanced/Job%201").status);
		assertFalse(Files.exists(f.queue1.resolve("EXTRA/d.jpg")));
	}

	@Test
	void previewsOfJobsThatAreGoneAreCleanedUpAtStart() throws Exception
	{
		Path preview = root.resolve("Dashboard/Preview");
		long end = System.currentTimeMillis() + 10000;
		while (Files.exists(preview.resolve("Printer A_Gone.jpg")) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertFalse(Files.exists(preview.resolve("Printer A_Gone.jpg")));
		assertTrue(Files.exists(preview.resolve("Printer A_Job 2.jpg")), "a job of the queue");
		assertTrue(Files.exists(preview.resolve("Printer B_Other.jpg")), "a job of the print history");
	}
}
