package onyx.repository;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Transition;

public abstract class TransitionParser {
	
	private static void addTransition(Vector<Transition> transitions, int pos, Transition transition)
	{
		if (transitions == null || transition == null)
			return;
		
		// Duplicates by equals are skipped, so the first occurrence wins, whether it was placed by
		// position or appended.
		if (transitions.contains(transition))
			return;
		
		// Past the end, the vector is grown and padded with nulls up to pos so set() at
		// pos is in bounds; gaps stay null.
		if (pos >= transitions.size()) {
			if (pos >= transitions.capacity())
				transitions.ensureCapacity(pos + 1);
			transitions.setSize(pos + 1);
		}
		transitions.set(pos, transition);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Vector<Transition> load(NamedNode node)
	{
		Vector<Transition> transitions = new Vector<Transition>();
		if (node == null)
			return transitions;
		
		// Iterate through the children
		for (Iterator<NamedNode> i = ((Collection<NamedNode>) (Collection) node.getChildren()).iterator(); i.hasNext(); )
		{
			NamedNode transitionNode = i.next();
			
			// Set the position of the transition
			int pos = -1;
			String sPos = transitionNode.getAttribute("position");
			if (sPos != null && sPos.length() > 0)
				pos = DefaultParser.parseInt(sPos);
			
			// Load the transition data
			String value = transitionNode.getAttribute("value");
			// Children without a non-empty "value" are skipped.
			if (value != null && value.length() > 0) {
				Transition transition = new Transition(transitionNode.getName(), DefaultParser.parseInt(value));
				
				if (pos >= 0)
					addTransition(transitions, pos, transition);
				else
					transitions.add(transition);
			}
		}
		
		return transitions;
	}
}
