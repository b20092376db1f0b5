/*
 * Row record for the ink configurations table: one configuration name, its output channel count,
 * and whether every configuration with that name has the same count, which stays true until a
 * mismatch is found.
 */
package onyx.mediamanager.steps;

class InkConfigOutput
{
    public String inkConfigName;
    public boolean commonOutputChannels;
    public int outputChannels;
    
    final InkConfigsTableModel model;
    public InkConfigOutput(InkConfigsTableModel inkConfigsTableModel, String name)
    {
    	model = inkConfigsTableModel;
        commonOutputChannels = true;
        outputChannels = 0;
        inkConfigName = name;
    }
}
