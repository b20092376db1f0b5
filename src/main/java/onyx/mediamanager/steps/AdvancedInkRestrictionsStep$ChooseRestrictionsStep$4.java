/*
 * Reacts to a change in one transition spinner. It marks the step as changed, enables reset,
 * stores the spinner value in the Transition after converting it with the step's
 * getTransitionValue, and redraws the graph. Unlike the restriction editors' listeners, it has no
 * changingSpinners check and does not notify the wrapper.
 */
package onyx.mediamanager.steps;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.spinners.IntegerEdit;
import onyx.mediamanager.controls.InkRestrictionGraph;
import onyx.printer.Transition;

class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$4
  implements ChangeListener
{
  final Transition transition;
  final IntegerEdit spinner;
  final InkRestrictionGraph graph;
  final Vector irList;
  final Vector transitionList;
  final AdvancedInkRestrictionsStep$ChooseRestrictionsStep restrictionsStep;
  
  AdvancedInkRestrictionsStep$ChooseRestrictionsStep$4(AdvancedInkRestrictionsStep$ChooseRestrictionsStep restrictionsStep, Transition transition, IntegerEdit spinner, InkRestrictionGraph graph, Vector irList, Vector transitionList)
  {
    this.restrictionsStep = restrictionsStep;
    this.transition = transition;
    this.spinner = spinner;
    this.graph = graph;
    this.irList = irList;
    this.transitionList = transitionList;
  }
  
  public void stateChanged(ChangeEvent e)
  {
    restrictionsStep.hasReset = true;
    restrictionsStep.resetButton.setEnabled(true);
    
    transition.setTransition(restrictionsStep.getTransitionValue(
      spinner.getValue()));
    // The graph is redrawn from the full restriction and transition lists, so it shows every
    // current value, not only this transition.
    graph.setData(irList, transitionList);
  }
}
