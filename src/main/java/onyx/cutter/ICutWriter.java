package onyx.cutter;

import java.io.IOException;

import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;

/**
* provides a common interface for writing to any cutter
* @see onyx.cutfile.ICutFile
*/
public interface ICutWriter {


        /**
        * opens the cutfile and initializes communication with the cutter
        * @param cutData cut data
        */
        boolean open(ICutFile cutData) throws IOException, InterruptedException;
        
        /**
        * Writes an ICutLayer to cutter
        * @param layer cutlayer
        * @param settings corresponding cutter settings based on the layer passed in
        */
        public void cut(ICutLayer layer,ICutterSetting settings) throws IOException, InterruptedException;

        /**
         * Writes an ICutPath to cutter
         * @param path cut path
         */
        public void cut(ICutPath path) throws IOException, InterruptedException;


        /**
        * closes the cutter. This completes the cut process and should be called in all cases.
        */
        void close() throws IOException, InterruptedException;


        /**
         * gets supported methods of the driver, set by the driver
         * @param supports cut path or cut layer
         * @return supported methods
         */
        boolean getSupportType(ICutWriter.SupportType supports);

    /**
     * These are the kinds of unit a writer can accept for cutting.
     */
    public enum SupportType{CutLayer, CutPath}
}
