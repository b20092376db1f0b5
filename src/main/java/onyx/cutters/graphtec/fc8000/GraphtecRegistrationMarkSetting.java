/*
 * Holds the number of registration marks to detect, three or four with four as the default, and
 * supplies a combo box proxy for picking it. The combo's index is the count minus three. A user
 * selection stores the new count and then asks the proxy manager to refresh. updateProxy pushes
 * the stored count back into the combo.
 */
package onyx.cutters.graphtec.fc8000;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

@SuppressWarnings("serial")
public class GraphtecRegistrationMarkSetting extends HPGLSetting
{
	private String name;
	private int numRegMarks;
	
	public GraphtecRegistrationMarkSetting()
	{
		super();
		
		// Must stay 3 or 4, because the selector uses numRegMarks - 3 as its index and its list
		// has only two entries.
		numRegMarks = 4;
		
		initTransients();
		
		name = GraphtecFC8000Cutter.getString("number_of_marks_title");
	}
	
	public String getName()
	{
		return name;
	}
	
	public JComponent createProxy(UIProperty property, UIType type)
	{
		return proxyManager.addProxy(new RegMarkSelector());
	}
	
	@Override
	public ByteString toByteString()
	{
		return new ByteString("");
	}

	public int getNumRegMarksToDetect()
	{
		return numRegMarks;
	}

	@SuppressWarnings("rawtypes")
	private class RegMarkSelector extends JComboBox implements ActionListener, IVisualProxy
	{
		private static final long serialVersionUID = 3706031314932028662L;

		public RegMarkSelector()
		{
			super();
			
			Vector modes = new Vector();
			
			modes.add(GraphtecFC8000Cutter.getString("use_three_marks_option"));
			modes.add(GraphtecFC8000Cutter.getString("use_four_marks_option"));
			setModel(new DefaultComboBoxModel(modes));
			// Starts on the stored count, so the default of 4 selects index 1.
			setSelectedIndex(numRegMarks-3);

			addActionListener(this);
		}

		public JComponent getComponent()
		{
			return this;
		}
	
		public void updateProxy(Object data)
		{
			// Shows the stored mark count, 3 or 4, as the combo selection.
			if (getSelectedIndex() != numRegMarks-3)
			{
				// Sets the index only when it differs, because a selection changed from code can
				// raise another action event and start another round of updateProxies.
				setSelectedIndex(numRegMarks-3);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == this)
			{
				// New selection, go ahead and update all other proxies!
				numRegMarks = getSelectedIndex()+3;
				// The count is stored before updateProxies runs, so proxies refreshed there see
				// the new value.
				proxyManager.updateProxies();
			}
		}
	}
}
