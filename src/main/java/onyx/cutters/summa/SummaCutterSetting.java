/*
 * Holds the Summa cutter setting, named Default, whose configuration UI is an empty panel built on
 * its first update. createProxy registers a ConfigurationProxy with proxyManager for the
 * configuration property and returns a blank panel for any other property. The proxy lays itself
 * out only once and ignores change events while an update is running.
 */
package onyx.cutters.summa;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class SummaCutterSetting extends AbstractCutterSetting
{
	/**
	 * initTransients runs first, so the name Default is set after the superclass's transient
	 * setup.
	 */
	public SummaCutterSetting()
	{
		initTransients ();
		settingName = "Default";
	}

	@Override
	public void initTransients ()
	{
		super.initTransients ();
	}

    public JComponent createProxy (UIProperty property, UIType pui)
    {
        if (property == ICutterSetting.CONFIGURATION_UI)
        {
            return proxyManager.addProxy (new ConfigurationProxy ());
        }
        else
            return new JPanel ();
    }

    /**
     * Builds its layout in the first updateProxy call only, guarded by constructed; later updates
     * change nothing.
     */
    private class ConfigurationProxy extends JPanel implements FocusListener,
            ChangeListener, IVisualProxy
    {
        private static final long serialVersionUID = 8592297847009073079L;
        boolean constructed = false;
        private boolean updating = false;
        boolean firstTime = true;

        public JComponent getComponent ()
        {
            return this;
        }

        @Override
        public void focusLost(FocusEvent e)
        {
        }

        @Override
        public void updateProxy (Object updateType)
        {
            // updating is true only inside this method, so stateChanged returns immediately for
            // events raised while the layout is built.
            updating = true;
            if (!constructed)
            {
                setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
                setAlignmentX (LEFT_ALIGNMENT);
                JPanel configPanel = new JPanel ();
                configPanel.setLayout (new SpringLayout ());
                // The grid is laid out while the panel has no components in it.
                LayoutUtil.makeCompactGrid (configPanel, 0, 2, 5, 5, 3, 3);
                configPanel.setOpaque (false);
                add (configPanel);
                constructed = true;
            }
            updating = false;
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (updating)
                return;
        }

        public void focusGained(FocusEvent e)
        {
            // firstTime is cleared on the first focus gain, and nothing else happens.
            if (firstTime)
            {
                firstTime = false;
            }
        }
    }
}
