/*
 * Converts a VarDotChannel to and from a NamedNode tree. load needs both a Coverage child and a
 * Transitions child and returns null if either is missing; it reads each child of Transitions as a
 * Curve through CurveParser and takes the channel name from the "ink" attribute. save writes a
 * "Chan<number>" node that carries the ink attribute, an optional Coverage node, and a Transitions
 * node.
 */
package onyx.repository;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.printer.Curve;
import onyx.printer.VarDotChannel;

public abstract class VarDotChannelParser {
	public static final String ATTRIBUTE_INK = "ink";
	public static final String TAG_CHAN = "Chan"; 
	public static final String TAG_TRANSITIONS = "Transitions";
	
	public static final String TAG_COVERAGE = "Coverage";
	public static final String TAG_TRANSITION = "Transition";
	public static final String TAG_POINT = "Point";
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void getTransitions(Vector<Curve> transitions, NamedNode node)
	{
		if (transitions == null || node == null)
			return;
		// Every child is loaded whatever its tag, in the order getChildren returns them. A child
		// for which CurveParser gives null is dropped, so the list can be shorter than the child
		// count.
		for (Iterator<NamedNode> it=((Collection<NamedNode>) (Collection) node.getChildren()).iterator(); it.hasNext(); )
		{
			NamedNode transitionNode = it.next();
			Curve transition = CurveParser.load(transitionNode);
			if (transition != null) 
				transitions.add(transition);
		}
	}
	
	public static VarDotChannel load(NamedNode node)
	{
		if (node == null)
			return null;
		
		// Get the coverage
		NamedNode child = node.getChild(TAG_COVERAGE);
		if (child == null)
			return null;
		Curve coverage = CurveParser.load(child);
		
		// Load the transitions
		Vector<Curve> transitions = new Vector<Curve>();
		child = node.getChild(TAG_TRANSITIONS);
		if (child == null)
			return null;
		getTransitions(transitions, child);
		
		VarDotChannel channel = new VarDotChannel(node.getAttribute(ATTRIBUTE_INK));
		channel.setCoverage(coverage);
		channel.setTransitions(transitions);
		
		return channel;
	}
	
	/**
	 * number only forms the tag, so 2 gives "Chan2". The Transitions node is written even when
	 * empty, which keeps the output loadable. Each child node is attached to its parent only after
	 * it has been filled.
	 */
	public static void save(VarDotChannel channel, int number, NamedNode parent) 
	{
		if (channel == null || parent == null)
			return;
			
		// Create the node
		NamedNode node = parent.createNamedNode(TAG_CHAN + number);
		node.setAttribute(ATTRIBUTE_INK, channel.getName());
		
		// Set the coverage
		Curve coverage = channel.getCoverage();
		if (coverage != null)
			CurveParser.save(TAG_COVERAGE, coverage, node);
		
		// Save the transitions
		int i;
		Vector<Curve> transitions = channel.getTransitions();
		NamedNode child = node.createNamedNode(TAG_TRANSITIONS);
		for (i=0; i<transitions.size(); i++) 
		{
			Curve transition = transitions.get(i);
			// Children are named "Transition0", "Transition1", and so on. load ignores these names
			// and relies on their order.
			CurveParser.save(TAG_TRANSITION+i, transition, child);
		}
		child.addTo(node);
		
		node.addTo(parent);
	} 
}
