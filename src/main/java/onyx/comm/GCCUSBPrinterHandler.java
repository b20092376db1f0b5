/*
 * Wraps a GCCUSB instance, created only if GCCUSB.loaded is true after initialize(), and forwards
 * open, read, write, close and device listing to it. With no instance, each call returns a fixed
 * fallback instead: 0, null, the given pos, or an empty usb element. Opening calls itself again on
 * any exception.
 */
package onyx.comm;

import onyx.framework.utils.ErrorLog;

public class GCCUSBPrinterHandler {

  private GCCUSB usb;
  public GCCUSBPrinterHandler(){
	  GCCUSB.initialize();
	  if(GCCUSB.loaded) usb = new GCCUSB();
  }
  public int open(String searchString, boolean combine){
	 if(usb !=null) return openSafe(searchString, combine,0);
	 return 0;
  }
  private static final int MAX_TRIES = 100;
  // retries opening the printer until it succeeds or MAX_TRIES is exceeded
  private int openSafe(String searchString, boolean combine, int try_count){
	  try_count++;
	  try {
		  int handle = usb.openprinter(searchString, combine);
		  if(try_count>1){ErrorLog.getInstance().logInfo("Succeeded opening USB port on try#"+try_count+".");}
		  return handle;
	  }catch(Exception e){
		  // The count is raised before this check, so a failure on tries 1 through 100 retries.
		  // The 101st failure logs and returns -1.
		  if(try_count<=MAX_TRIES){
			  try {
				  Thread.sleep(0);
			  }catch(InterruptedException ee){
				  // An interrupt during the pause ends the retries and is rethrown unchecked.
				  throw sneakyThrow(ee);
			  }
			  return openSafe(searchString, combine,try_count);
		  }
		  else {
			  ErrorLog.getInstance().logInfo("Last try to open USB port."+
					  "  try#"+try_count+". "+"-> "+searchString);
			  return -1;
		  }
	  }
  }
  public byte[] read(int timeout){
	  if(usb != null) return usb.readprinter(timeout);
	  else return null;
  }  
  public int write(int n, byte[] b, int pos){
	  if(usb != null) return usb.writeprinter(n,b,pos);
	  else return pos;
  }
  public void close(int port){
	  if(usb != null) usb.closeprinter(port);
  }
public String getDevices() {
	if(usb != null){
		String xml= usb.getDevices();
		ErrorLog.getInstance().logError("GCCUSBPrinterHande "+xml);
		return xml;}
	else return "<usb></usb>";
}

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }
}
