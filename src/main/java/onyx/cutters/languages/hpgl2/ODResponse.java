/*
 * Parses a digitized-point reply by splitting its bytes on commas, semicolons and whitespace
 * controls and reading the first three tokens as x, y and pen status.
 */
package onyx.cutters.languages.hpgl2;

import java.awt.Point;
import java.util.StringTokenizer;

public class ODResponse
{
	int x;
	int y;
	boolean isPenUp;
	
	public ODResponse(byte[] response) throws InvalidResponseException
	{
		String rString = new String (response);
		
		StringTokenizer st;
		// Fewer than three tokens throws InvalidResponseException; non-numeric tokens throw
		// NumberFormatException instead.
		if ((st = new StringTokenizer(rString, ",;\t\n\r\f")).countTokens() < 3)
		{
			throw new InvalidResponseException();
		}
		String strX = st.nextToken();
		String strY = st.nextToken();
		String strPenStatus = st.nextToken();
		x = Integer.valueOf(strX);
		y = Integer.valueOf(strY);
		// Status 0 means pen up; any other number, e.g. 1, means down.
		isPenUp = (Integer.valueOf(strPenStatus) == 0);
	}
	
	public Point getPenLocation()
	{
		return new Point(x, y);
	}
	
	public boolean isPenUp()
	{
		return isPenUp;
	}
}
