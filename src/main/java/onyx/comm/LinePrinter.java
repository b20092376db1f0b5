package onyx.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;

/*
 * Sends an LPD style receive-job sequence to a port.
 */
public class LinePrinter {
	public static void start(IPort p) throws IOException{
		String hostname, user, controlFile, dataFile;
		hostname="Default";
		user=System.getProperty("user.name");
		try {
		    InetAddress addr = InetAddress.getLocalHost();
		    hostname = addr.getHostName();

		    // Make hostname uppercase
		    hostname = hostname.toUpperCase();

		  } catch (UnknownHostException e) {
		     ErrorLog.getInstance().logInfo("Error Obtaining Local Machine's HostName.  Using \"Default\"");
		  }

		// the job number is always 001
		DecimalFormat format = new DecimalFormat( "000" );
		// The job number is fixed at 001, so every job from this host uses the same control and
		// data file names.
		controlFile = "cfA"+format.format(1)+hostname;
		dataFile = "dfA"+format.format(1)+hostname;

		/* the control file is constructed as follows */
		// Hhostname NL
		// Puser NL
		// Tdatafile NL
		// ldatafile NL
		// Udatafile NL
		// N NL
		// terminating 0

		ByteString job = new ByteString(256);
		job.add("H"+hostname+"\n");
		job.add("P"+user+"\n");
		// T carries the data file name as the title, ending with its own newline.
		job.add("T"+dataFile+"\n");
		job.add("l"+dataFile+"\n");
		job.add("U"+dataFile+"\n");
		job.add("N\n");
		// The trailing zero byte ends the control file and is not counted in its size.
		job.add((byte)0);

		/* the sequence of events is as follows:
		 o send a receive job command with the queue name
		 o send the control file size and name
		 o send the control file
		 o send the data file size and name
		 each step waits for an ACK
		 */
		ByteString command;
        command = new ByteString(32);
        /* 1st send the Receive Job command */
        //\002<Queue name>\n
        command.add((byte)2);
        command.add("raw");
        command.add("\n");
        sendCommand(p, command);
        /*2nd send the control file name */
        // \002<size of cf>SP<cf name>\n
        command.clear();
        command.add((byte)2);
        // The size is length minus 1 to leave out the trailing zero byte; for example, a 60-byte
        // job announces 59.
        command.add((job.length()-1)+"");
        command.add(" "+controlFile);
        command.add("\n");
        sendCommand(p, command);
        /*3rd send the control file */
        sendCommand(p, job);
        //now send data file size and name
        //\003<size of data> SP <data file name> LF
        command.clear();
        command.add((byte)3);
        // The data size is announced as Integer.MAX_VALUE minus 15 (2147483632) because the real
        // length is unknown; the data file itself is not sent here.
        command.add(((Integer.MAX_VALUE-15))+" ");
        command.add(dataFile);
        command.add("\n");
        sendCommand(p, command);
	}
	
	private static void sendCommand(IPort p, ByteString command) throws IOException{
		p.write(command);
		if (!waitForReady(p)) {
			throw sneakyThrow(new IOException("Did not receive the correct response!"));
		}
	}
	private static boolean waitForReady(IPort p) throws IOException {
		try {
			//give printer 5 sec to respond
			int count=0;
			byte status[] = p.read();
			// Polls up to 100 times at 50 ms intervals, about 5 seconds, until read returns bytes;
			// a null read ends in an exception, not a retry.
			while((status.length == 0) && (count < 100)) {
				Thread.sleep(50);
				status = p.read();
				count++;
			}
			// A count of 100 means no reply arrived. A reply on the last poll is not read.
			if (count == 100) return false;
			// Only a first byte of 0 counts as an acknowledgement; any other byte is a refusal.
			if (status[0]==0) return true;
			return false;
		}catch(InterruptedException e) {return false;}
		catch(Exception e){
			// the port may throw an undeclared IOException
			if (e instanceof IOException) return false;
			throw e;
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
