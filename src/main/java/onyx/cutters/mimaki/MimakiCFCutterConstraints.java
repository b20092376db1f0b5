/*
 * Gives the Mimaki CF cutter its page margins, step sizes and four corner registration marks, and
 * places those marks around a job area. The marks are shared static instances: getRipables lists
 * each one once, and getMarks positions them.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.UnitConvert;

public class MimakiCFCutterConstraints extends RipableCutterConstraints {

    /**
     * One mark per corner, shared by every instance of these constraints.
     */
    private static final MimakiCFRegistrationMark mark_tl = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.TOP_LEFT);
    private static final MimakiCFRegistrationMark mark_tr = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.TOP_RIGHT);
    private static final MimakiCFRegistrationMark mark_bl = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.BOTTOM_LEFT);
    private static final MimakiCFRegistrationMark mark_br = new MimakiCFRegistrationMark(MimakiCFRegistrationMark.MimakiMarkCorner.BOTTOM_RIGHT);

    public MimakiCFCutterConstraints() {
        // Margins are given in inches and converted to millimetres: left 1.5 in gives 38.1 mm, top
        // 2 in gives 50.8 mm, right 1.25 in gives 31.75 mm and bottom 1 in gives 25.4 mm.
        super(UnitConvert.inches2mm(1.5), //lrm
                UnitConvert.inches2mm(2),     //trm
                UnitConvert.inches2mm(1.25),     //rrm
                UnitConvert.inches2mm(1.0),     //brm
                1300, 1300, 1300, 1300);    //step sizes
    }

    public Collection<IRipable> getRipables() {
        LinkedList<IRipable> rips = new LinkedList<IRipable>();
        //only need to add each one once
        rips.add(mark_tl);
        rips.add(mark_tr);
        rips.add(mark_bl);
        rips.add(mark_br);
        return rips;
    }


    public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle jobArea,
            Rectangle safeArea, ICutFile cutfile) {
        LinkedList<CutterConstraints.CutterMarkToPlace> marks = new LinkedList<CutterConstraints.CutterMarkToPlace>();

        // All four offsets use the top-left mark's size. Left marks move left by its width and top
        // marks move up by its height, while right and bottom marks start at the job area's far
        // edges. For example, an area at (100,200) of 500x300 with 20x20 marks gives (80,180),
        // (600,180), (80,500) and (600,500).
        Dimension d = mark_tl.getSize();

        //top left, top right, bottom left, bottom right
        marks.add(new CutterConstraints.CutterMarkToPlace(mark_tl, jobArea.x - d.width, jobArea.y - d.height));
        marks.add(new CutterConstraints.CutterMarkToPlace(mark_tr, jobArea.x + jobArea.width, jobArea.y - d.height));
        marks.add(new CutterConstraints.CutterMarkToPlace(mark_bl, jobArea.x - d.width, jobArea.y + jobArea.height));
        marks.add(new CutterConstraints.CutterMarkToPlace(mark_br, jobArea.x + jobArea.width, jobArea.y + jobArea.height));

        return marks;
    }
}
