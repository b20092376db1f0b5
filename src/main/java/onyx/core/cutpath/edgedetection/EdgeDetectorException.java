/*
 * Checked exception signalling that edge detection could not run, with a message.
 */
package onyx.core.cutpath.edgedetection;

public class EdgeDetectorException extends Exception {

    private static final long serialVersionUID = 5080715241755234735L;

    public EdgeDetectorException(String aMessage) {
        super(aMessage);
    }

}
