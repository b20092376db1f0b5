/*
 * Checked exception with no message or cause; toString returns one fixed text.
 */
package onyx.core.placement;

public class PlacementException extends Exception
{
    private static final long serialVersionUID = 8707628376612524038L;
	public PlacementException(){
    }
    
    public String toString(){
        return "General error in Placement Object"; 
    }
}
