package onyx.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import onyx.dashboard.DashboardFixture.Reply;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service started read-only (-ro true) beside a queue server that has no cutters and no job log
 * yet: reads answer, writes do nothing; then the dashboard's own stop command ends the HTTP service.
 */
class DashboardReadOnlyTest
{
	@TempDir
	Path root;

	@Test
	void readOnlyRefusesWritesAndStopEndsTheService() throws Exception
	{
		DashboardFixture f = new DashboardFixture(root);
		// a queue server without cutters and without a job log yet
		Files.delete(root.resolve("Server/Cutters.cfg"));
		Files.delete(root.resolve("Server/JobLog.xml"));
		f.start("-ro", "true", "-l", "DEU");
		try
		{
			assertTrue(f.get("/onyx/dashboard?lang=1").text().contains("<dashboard>DEU</dashboard>"));
			assertTrue(f.get("/onyx/printers/Printer%20A/jobs").text().contains("<job name=\"Job 1\""));
			assertEquals(404, f.get("/onyx/cutters").status);
			Reply log = f.get("/onyx/joblog");
			assertEquals(500, log.status);
			assertTrue(log.text().contains("<joblog>Cannot read log file</joblog>"), log.text());

			String[][] parts = { { "jobfilename", "a.jpg" }, { "jobfile", "a.jpg" }, { "jobparams", "<job/>" } };
			Reply upload = f.postMultipart("/onyx/printers/Printer%20A/jobs", parts, DashboardFixture.jpeg(2, 2));
			assertEquals(200, upload.status);
			assertEquals(0, upload.body.length);
			assertEquals(0, f.postForm("/onyx/printers/Printer%20A/jobs/Job%201", "jobparams", "<job><copies>9</copies></job>").body.length);
			assertEquals(0, f.get("/onyx/printers/Printer%20A/jobs/Job%201/actions?hold=true").body.length);
			assertEquals(0, f.postForm("/onyx/printers/Printer%20A/devices/Dev%20A1", "deviceparams", "<device><media>Plain</media></device>").body.length);
			assertFalse(Files.exists(f.queue1.resolve("EXTRA")));
			assertTrue(DashboardFixture.requests(f.queue1).isEmpty());

			Reply stop = f.get("/onyx/dashboard?service=stop");
			assertEquals(202, stop.status);
			assertTrue(stop.text().contains("<dashboard>stopped</dashboard>"));
			long end = System.currentTimeMillis() + 5000;
			boolean refused = false;
			while (!refused && System.currentTimeMillis() < end)
			{
				try (Socket s = new Socket("127.0.0.1", f.port))
				{
					Thread.sleep(100);
				}
				catch (IOException e)
				{
					refused = true;
				}
			}
			assertTrue(refused, "the HTTP service has stopped");
		}
		finally
		{
			f.stop();
		}
	}
}
