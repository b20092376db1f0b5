package onyx.mediamanager.steps;

import java.util.Vector;

import javax.swing.JComponent;

import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.Transition;

/**
 * The ChannelTab is a JComponent used inside the chooseSwatchPanel of
 * the ChooseRestrictionsStep class The purpose of this tab is to
 * display information for each channel It can contain the ink
 * restriction graph and the edit boxes for the ink restrictions
 * for this particular channel
 */
class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab extends JComponent {
    private static final long serialVersionUID = 5600268848650512506L;
    private MLInfo.Channel channel;
    final AdvancedInkRestrictionsStep$ChooseRestrictionsStep chooseStep;


    public AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab(AdvancedInkRestrictionsStep$ChooseRestrictionsStep chooseStep,
                      MLInfo.Channel channelName) {
	super();
	this.chooseStep = chooseStep;
	channel = channelName;
	setOpaque(false);
    }

    public MLInfo.Channel getChannel() {
	return channel;
    }

    /**
     * Returns whether or not the data was changed in this tab
     * @return True if data was changed
     */
    @SuppressWarnings("unchecked")
    public boolean isChanged() {
        // Compare restriction levels
        Vector<InkRestriction> nList = (Vector<InkRestriction>) chooseStep.owner.newRestrictions.get(channel);
        Vector<InkRestriction> oList = (Vector<InkRestriction>) chooseStep.owner.originalRestrictions.get(channel);

        for (InkRestriction restriction : oList) {
            InkRestriction currentRestriction = nList.get(oList.indexOf(restriction));

                if (currentRestriction.getRestriction() != restriction.getRestriction()) {
                    return true;
                }
        }

        // Compare transitions
        Vector<Transition> newList =
                (Vector<Transition>)chooseStep.owner.newChannelTransitionList.get(channel);
        Vector<Transition> origList =
                (Vector<Transition>) chooseStep.owner.originalChannelTransitionList.get(channel);

        if (newList == null || origList == null) {
            return false;
        }

        for (Transition transition : origList) {
            Transition currentTransition = newList.get(origList.indexOf(transition));

                if (currentTransition.getTransition() != transition.getTransition()) {
                    return true;
                }
        }

        return false;
    }
}
