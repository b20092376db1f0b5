/*
 * Reacts to edits in one ink restriction's percent editor. Unless the step is setting spinners
 * itself, it marks the step as changed and enables reset. It then applies enforceRules to this
 * editor, stores the editor's value in the InkRestriction on a 0 to 255 scale, and redraws the
 * graph. Finally it hands the step's newRestrictions to the wrapper.
 */
package onyx.mediamanager.steps;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.spinners.PercentEdit;
import onyx.mediamanager.controls.InkRestrictionGraph;
import onyx.printer.InkRestriction;

class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$3
  implements ChangeListener
{
  final Vector irList;
  final HashMap editorMap;
  final InkRestriction ir;
  final PercentEdit editor;
  final InkRestrictionGraph graph;
  final Vector transitionList;
  final AdvancedInkRestrictionsStep$ChooseRestrictionsStep restrictionsStep;
  
  AdvancedInkRestrictionsStep$ChooseRestrictionsStep$3(AdvancedInkRestrictionsStep$ChooseRestrictionsStep restrictionsStep, Vector irList, HashMap editorMap, InkRestriction ir, PercentEdit editor, InkRestrictionGraph graph, Vector transitionList)
  {
    this.restrictionsStep = restrictionsStep;
    this.irList = irList;
    this.editorMap = editorMap;
    this.ir = ir;
    this.editor = editor;
    this.graph = graph;
    this.transitionList = transitionList;
  }
  
  public void stateChanged(ChangeEvent e)
  {
    // Skipped while changingSpinners is set, so values the step writes into the spinners do not
    // start this update chain again.
    if (!restrictionsStep.changingSpinners)
    {
      restrictionsStep.hasReset = true;
      restrictionsStep.resetButton.setEnabled(true);
      
      restrictionsStep.enforceRules(irList, editorMap, ir, editor);
      // A percent value of 0.5 gives (int)127.5 = 127, because the cast truncates; 1.0 gives 255.
      ir.setRestriction((int)(editor.getPercentValue() * 255.0D));
      
      graph.setData(irList, transitionList);
      
      // The wrapper is updated last, after the restriction and graph, so it receives the value
      // just stored.
      restrictionsStep.step.wrapper.updateInkRestrictions(restrictionsStep.step, restrictionsStep.step.newRestrictions);
    }
  }
}
