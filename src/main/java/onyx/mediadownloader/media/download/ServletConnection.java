package onyx.mediadownloader.media.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ServletConnection {

    private final AbstractReaderFilter filter;

    /**
     * Creates a connection with the given filter
     * @param filter the stream used to read and write files from the url connection
     */
    public ServletConnection(AbstractReaderFilter filter) {
        this.filter = filter;
    }

    public void download(String address) throws IOException {        
        //Reformat the address if there are any spaces
    	address = address.replace(" ", "+");
    	URL servlet = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) servlet.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();

        // getInputStream throws IOException for statuses of 400 and above, so the check below only
        // filters other non-200 codes such as 204.
        InputStream in = connection.getInputStream();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {        	
        	final int BUFFER_SIZE = 4096;
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {            	
                // Progress is counted before the write, so bytes from a failed write are already
                // shown as read.
                filter.incrementPartsRead(bytesRead);
                filter.write(buffer, bytesRead);
            }
        }
        //close the connection and the input stream at the end
        connection.disconnect(); 
        in.close();
    }
}
