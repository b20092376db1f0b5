/*
 * Probes whether a request queue is alive by writing an alive request for the first printer and
 * waiting for the file to be consumed. A single shared instance keeps the latest result and when
 * the queue last answered. getIsQueueAlive runs a probe unless one is already under way, then
 * reports "1" or "0".
 */
package onyx.dashboard.utils;

import java.io.File;

import onyx.dashboard.AutoServ;

public class AliveChecker
{
    private long lastAlive = -1;
    /**
     * Set while checkAlive runs, so getIsQueueAlive returns the previous result instead of
     * starting another probe.
     */
    private boolean bTesting = false;
    /**
     * Stays false until a probe first sees its request file consumed.
     */
    private boolean bResponsive = false;
    private static final AliveChecker instance = new AliveChecker();

    private AliveChecker()
    {

    }

    public static AliveChecker getInstance()
    {
        return instance;
    }

    public long getLastAliveTime()
    {
        return lastAlive;
    }

    public String getIsQueueAlive()
    {
        if(!bTesting)
            checkAlive();

        if(bResponsive)
            return "1";

        return "0";
    }

    public void setLastAliveTime(long time)
    {
        lastAlive = time;
    }

    public void checkAlive()
    {
        bTesting = true;
        Printer printer = AutoServ.getPrinters().get(0);
        String path = "";
        if(printer != null)
        {
            try
            {
                path = RQXUtils.CreateAliveRequest(printer);
                waitForRequestToBeProcessed(path);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // An empty path, from no printer or a failed request, leaves the previous result and time
        // unchanged.
        if(path.length() > 0)
        {
            File file = new File(path);
            if(!file.exists())
            {
                setLastAliveTime(System.currentTimeMillis());
                bResponsive = true;
            }
            else
            {
                bResponsive = false;
            }
        }

        bTesting = false;
    }

    // Waits up to five seconds for the request file to be consumed.
    private synchronized void waitForRequestToBeProcessed(String pathToRQX)
    {
        if(pathToRQX != null )
        {
            File rQX = new File(pathToRQX);
            int time = 0;
            // Polls once a second, so a file removed after 2.3 seconds ends the loop at 3000.
            while (rQX.exists() && (time < 5000))
            {
                try
                {
                    Thread.sleep(1000L);
                    time += 1000;
                }
                catch (InterruptedException e)
                {
                    System.out.println("InterruptedException" + e.getMessage());
                }
            }
        }
    }
}
