/*
 * Holds one job's bleed settings as nullable fields, where null means "not set", and converts them
 * between four forms. setJobBleedSettings reads a bleed XML element and its lineStyle, bleedMarks
 * and trim_box children into job.bleedSettings, and sets job.bleedSet whenever it recognises a
 * value. writeBleedXML writes that element back, and writeJobBleedSettings writes the set fields
 * as a brace-style text block. setJobBleed builds a result job from a job and a default job. The
 * four fold-mark side flags and the bleedFoldMark mask must agree, and setBleedFoldMarks and
 * setBleedFoldMarkValue keep them in step.
 */
package onyx.dashboard.utils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BleedSettings {
    /**
     * 1 when the XML said enabled="true", 0 when it said "false"; writeBleedXML writes any value
     * other than 1 as "false".
     */
    public Integer bleedEnabled;
    /**
     * Set to true only by an explicit enabled="false", together with bleedEnabled = 0; nothing in
     * this class sets it back to false.
     */
    public Boolean bleedDisabled;

    /**
     * 0 = color, 1 = mirror, 2 = duplication, as parsed and written by the XML methods.
     */
    public Integer bleedType;
    public Double bleedTop;
    public Double bleedBottom;
    public Double bleedLeft;
    public Double bleedRight;
    public TrimBox bleedTrimBox = new TrimBox();
    /**
     * 0 = white and 1 = firstpixel come from parsing; writeBleedXML also writes 2 as "custom".
     */
    public Integer bleedColorType;
    public Integer bleedHifi;
    public Integer bleedPhotometric;
    public Integer bleedSamples;
    public Integer bleedSamplesPerPixel;
    public Integer bleedSpots;
    /**
     * Bitmask built by setBleedFoldMarkValue from the four side flags below; a null mask means no
     * fold marks were given.
     */
    public Integer bleedFoldMark;
    public Boolean bleedFoldMarkTop;
    public Boolean bleedFoldMarkBottom;
    public Boolean bleedFoldMarkLeft;
    public Boolean bleedFoldMarkRight;
    /**
     * True only when all four sides were given and all four were false, so that setJobBleed can
     * tell "explicitly none" apart from "not set".
     */
    public Boolean bleedFoldMarkDisable;
    public LineStyle bleedLineStyle = new LineStyle();
    public Integer bleedCornerMark;
    public Integer bleedFrameCornerMark;
    /**
     * 1 when marks are drawn in the image area; unlike the two fields below, this one has positive
     * sense.
     */
    public Integer bleedMarkImageAreaOn;
    /**
     * Inverted sense: inBleedArea="true" is stored as 0 and "false" as 1; the same holds for
     * bleedMarkTrimAreaOff.
     */
    public Integer bleedMarkBleedAreaOff;
    public Integer bleedMarkTrimAreaOff;


    /**
     * Returns null both when the node has no attribute map (DOM gives null for non-element nodes
     * such as text) and when the attribute is absent, so callers test only for null and empty.
     */
    private static String getAttributeValue(Node node, String AttName)  {
        Node n;
        NamedNodeMap nm = node.getAttributes();
        if (nm == null) { return null; }
        n = nm.getNamedItem(AttName);
        if (n == null) { return null; }
        return n.getNodeValue();
    }
    // Fold mark bits: 1 = top, 2 = bottom, 4 = left, 8 = right.
    public void setBleedFoldMarkValue(Boolean top, Boolean bottom, Boolean left, Boolean right) {
        // The mask is rebuilt from scratch, and null or false sides add nothing; for example, top
        // = true, right = true and the others null gives 1 | 8 = 9.
        bleedFoldMark = 0;
        if (top != null)  { if (top == true) { bleedFoldMark |= 1; } }
        if (bottom != null)  { if (bottom == true) { bleedFoldMark |= 2; } }
        if (left != null)  { if (left == true) { bleedFoldMark |= 4; } }
        if (right != null)  { if (right == true) { bleedFoldMark |= 8; } }
    }
    /**
     * Returns false and changes nothing when all four sides are null, so a bleedMarks element with
     * no fold attributes leaves earlier fold data alone. Otherwise it stores the raw flags,
     * including nulls, and recomputes the mask.
     */
    public boolean setBleedFoldMarks(Boolean top, Boolean bottom, Boolean left, Boolean right)  {
        if ((top != null) || (bottom != null) || (left != null) || (right != null)) {
            bleedFoldMark = 0;
            bleedFoldMarkTop = top;
            bleedFoldMarkBottom = bottom;
            bleedFoldMarkLeft = left;
            bleedFoldMarkRight = right;

            setBleedFoldMarkValue(top, bottom, left, right);

            // A mask of 0 can mean "all sides unset or false"; the disable flag is raised only
            // when every side is explicitly false.
            if (bleedFoldMark == 0) {
                if ((top != null) && (top == false)) {
                    if ((bottom != null) && (bottom == false)) {
                        if ((left != null) && (left == false)) {
                            if ((right != null) && (right == false)) {
                                bleedFoldMarkDisable = true;
                            }
                        }
                    }
                }
            }
            return true;
        }

        return false;
    }
    /**
     * Counts as a real bleed when any side margin is set and nonzero, or when the trim box reports
     * itself valid. For example, top = 0.0 with the other sides null and an invalid trim box gives
     * false.
     */
    public boolean isValid() {

        // Each Double is unboxed and compared numerically with 0, so 0.0 and -0.0 both count as
        // unset.
        if (((bleedTop != null) && (bleedTop != 0)) ||
                ((bleedBottom != null) && (bleedBottom != 0)) ||
                ((bleedLeft != null) && (bleedLeft != 0)) ||
                ((bleedRight != null) && (bleedRight != 0)) ||
                (bleedTrimBox.isValid()))  {
            return true;
        }

        return false;
    }
    /**
     * Fills only null fields, so values already parsed from XML win; line and gap lengths default
     * to 0.2 and the line type to 2.
     */
    public void setDefaultsNewBleed() {
        if (bleedEnabled == null) {
            bleedEnabled = 1;
        }

        if (bleedLineStyle.lineLength == null) {
            bleedLineStyle.lineLength = 0.2;
        }

        if (bleedLineStyle.gapLength == null) {
            bleedLineStyle.gapLength = 0.2;
        }

        if (bleedLineStyle.lineType == null) {
            bleedLineStyle.lineType = 2;
        }

        // Place "Mirror" as default bleed type.
        if (bleedType == null) {
            bleedType = 1;
        }
    }
    /**
     * Reads the attributes of the bleed element first, then walks its children. Every recognised
     * value sets job.bleedSet, but the trim box sets it only when the resulting box is valid.
     * Numeric attributes go through parseDouble or parseInt, so malformed text throws
     * NumberFormatException out of this method, and fields set before it keep their new values.
     */
    public static void setJobBleedSettings(Job job, Node bleed) {
        String bleedEnabled = null;
        String bleedType = null;
        String bleedColor = null;
        String bleedTop = null;
        String bleedBottom = null;
        String bleedLeft = null;
        String bleedRight = null;


        bleedEnabled = getAttributeValue(bleed, "enabled");
        bleedType = getAttributeValue(bleed, "type");
        bleedColor = getAttributeValue(bleed, "color");
        bleedTop = getAttributeValue(bleed, "top");
        bleedBottom = getAttributeValue(bleed, "bottom");
        bleedLeft = getAttributeValue(bleed, "left");
        bleedRight = getAttributeValue(bleed, "right");


        // Any non-empty enabled value sets bleedSet, even one that is neither "true" nor "false"
        // and so changes no field.
        if (bleedEnabled != null && !bleedEnabled.isEmpty()) {
            if (bleedEnabled.equalsIgnoreCase("true")) {
                job.bleedSettings.bleedEnabled = 1;
            }
            if (bleedEnabled.equalsIgnoreCase("false")) {
                job.bleedSettings.bleedDisabled = true;
                job.bleedSettings.bleedEnabled = 0;
            }
            job.bleedSet = true;
        }

        // Unlike enabled, an unrecognised type string leaves both bleedType and bleedSet
        // untouched; the match ignores case.
        if (bleedType != null && !bleedType.isEmpty()) {
            if (bleedType.equalsIgnoreCase("color")) {
                job.bleedSettings.bleedType = 0;
                job.bleedSet = true;
            }
            if (bleedType.equalsIgnoreCase("mirror")) {
                job.bleedSettings.bleedType = 1;
                job.bleedSet = true;
            }
            if (bleedType.equalsIgnoreCase("duplication")) {
                job.bleedSettings.bleedType = 2;
                job.bleedSet = true;
            }
        }

        // Only "white" and "firstpixel" are parsed here, so bleedColorType never becomes 2 through
        // this path.
        if (bleedColor != null && !bleedColor.isEmpty()) {
            if (bleedColor.equalsIgnoreCase("white")) {
                job.bleedSettings.bleedColorType = 0;
                job.bleedSet = true;
            }
            if (bleedColor.equalsIgnoreCase("firstpixel")) {
                job.bleedSettings.bleedColorType = 1;
                job.bleedSet = true;
            }
        }
        // Side margins are kept as the parsed doubles, with no range check; an empty attribute is
        // treated like a missing one.
        if (bleedTop != null && !bleedTop.isEmpty()) {
            job.bleedSettings.bleedTop = Double.parseDouble(bleedTop);
            job.bleedSet = true;
        }
        if (bleedBottom != null && !bleedBottom.isEmpty()) {
            job.bleedSettings.bleedBottom = Double.parseDouble(bleedBottom);
            job.bleedSet = true;
        }
        if (bleedLeft != null && !bleedLeft.isEmpty()) {
            job.bleedSettings.bleedLeft = Double.parseDouble(bleedLeft);
            job.bleedSet = true;
        }
        if (bleedRight != null && !bleedRight.isEmpty()) {
            job.bleedSettings.bleedRight = Double.parseDouble(bleedRight);
            job.bleedSet = true;
        }


        // Child names are matched case-sensitively; DOM text and comment nodes have names such as
        // "#text" and match none of the branches. A repeated child overwrites what an earlier one
        // set.
        NodeList nodes = bleed.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String nodeName = node.getNodeName();

            // lineStyle type, width and color must be integers, while lineLength and gapLength may
            // be decimals.
            if (nodeName.equals("lineStyle")) {
                String lineColor;
                String lineStyle;
                String lineWidth;
                String lineLength;
                String gapLength;
                String markInImageArea;
                String markInBleedArea;
                String markInTrimArea;

                lineStyle = getAttributeValue(node, "type");
                lineWidth = getAttributeValue(node, "width");
                lineColor = getAttributeValue(node, "color");
                lineLength = getAttributeValue(node, "lineLength");
                gapLength = getAttributeValue(node, "gapLength");
                markInImageArea = getAttributeValue(node, "inImageArea");
                markInBleedArea = getAttributeValue(node, "inBleedArea");
                markInTrimArea = getAttributeValue(node, "inTrimArea");


                if (lineStyle != null && !lineStyle.isEmpty()) {
                    job.bleedSettings.bleedLineStyle.lineType = Integer.parseInt(lineStyle);
                    job.bleedSet = true;
                }
                if (lineWidth != null && !lineWidth.isEmpty()) {
                    job.bleedSettings.bleedLineStyle.thickness = Integer.parseInt(lineWidth);
                    job.bleedSet = true;
                }
                if (lineColor != null && !lineColor.isEmpty()) {
                    job.bleedSettings.bleedLineStyle.color = Integer.parseInt(lineColor);
                    job.bleedSet = true;
                }
                if (lineLength != null && !lineLength.isEmpty()) {
                    job.bleedSettings.bleedLineStyle.lineLength = Double.parseDouble(lineLength);
                    job.bleedSet = true;
                }
                if (gapLength != null && !gapLength.isEmpty()) {
                    job.bleedSettings.bleedLineStyle.gapLength = Double.parseDouble(gapLength);
                    job.bleedSet = true;
                }

                // Any value other than "true", ignoring case, counts as false, so "yes" stores 0.
                if (markInImageArea != null && !markInImageArea.isEmpty()) {
                    job.bleedSettings.bleedMarkImageAreaOn = markInImageArea.equalsIgnoreCase("true") ? 1 : 0;
                    job.bleedSet = true;
                }

                // Inverted to the Off sense, so inBleedArea="false" becomes bleedMarkBleedAreaOff
                // = 1, and writeBleedXML turns that 1 back into "false".
                if (markInBleedArea != null && !markInBleedArea.isEmpty()) {
                    job.bleedSettings.bleedMarkBleedAreaOff = markInBleedArea.equalsIgnoreCase("true") ? 0 : 1;
                    job.bleedSet = true;
                }

                if (markInTrimArea != null && !markInTrimArea.isEmpty()) {
                    job.bleedSettings.bleedMarkTrimAreaOff = markInTrimArea.equalsIgnoreCase("true") ? 0 : 1;
                    job.bleedSet = true;
                }

            }
            // Fold attributes become Boolean only when present, so absent sides stay null and are
            // told apart from an explicit "false" in setBleedFoldMarks.
            if (nodeName.equals("bleedMarks")) {
                String foldTop;
                String foldBottom;
                String foldLeft;
                String foldRight;
                String banner;
                String frame;

                foldTop = getAttributeValue(node, "foldTop");
                foldBottom = getAttributeValue(node, "foldBottom");
                foldLeft = getAttributeValue(node, "foldLeft");
                foldRight = getAttributeValue(node, "foldRight");
                banner = getAttributeValue(node, "banner");
                frame = getAttributeValue(node, "frame");

                Boolean top = null;
                Boolean bottom = null;
                Boolean left = null;
                Boolean right = null;

                if (foldTop != null && !foldTop.isEmpty()) {
                    top = foldTop.equalsIgnoreCase("true");
                }
                if (foldBottom != null && !foldBottom.isEmpty()) {
                    bottom = foldBottom.equalsIgnoreCase("true");
                }
                if (foldLeft != null && !foldLeft.isEmpty()) {
                    left = foldLeft.equalsIgnoreCase("true");
                }
                if (foldRight != null && !foldRight.isEmpty()) {
                    right = foldRight.equalsIgnoreCase("true");
                }

                // bleedSet is raised only when at least one fold side was given, which is what the
                // boolean result reports.
                if (job.bleedSettings.setBleedFoldMarks(top, bottom, left, right)) {

                    job.bleedSet = true;
                }

                // Accepts "true" or "1", because writeBleedXML writes banner and frame back as the
                // numbers 1 or 0; for example, banner="1" gives 1 and banner="0" gives 0.
                if (banner != null && !banner.isEmpty()) {
                    job.bleedSettings.bleedCornerMark = (banner.equalsIgnoreCase("true") || banner.equals("1")) ? 1 : 0;
                    job.bleedSet = true;
                }

                if (frame != null && !frame.isEmpty()) {
                    job.bleedSettings.bleedFrameCornerMark = (frame.equalsIgnoreCase("true") || frame.equals("1")) ? 1 : 0;
                    job.bleedSet = true;
                }

            }
            // Sides are written straight into the existing trim box, so a side missing here keeps
            // any earlier value.
            if (nodeName.equals("trim_box")) {
                String top;
                String bottom;
                String left;
                String right;

                top = getAttributeValue(node, "top");
                bottom = getAttributeValue(node, "bottom");
                left = getAttributeValue(node, "left");
                right = getAttributeValue(node, "right");

                if (top != null && !top.isEmpty()) {
                    job.bleedSettings.bleedTrimBox.top = Double.parseDouble(top);
                }

                if (bottom != null && !bottom.isEmpty()) {
                    job.bleedSettings.bleedTrimBox.bottom = Double.parseDouble(bottom);
                }
                if (left != null && !left.isEmpty()) {
                    job.bleedSettings.bleedTrimBox.left = Double.parseDouble(left);
                }
                if (right != null && !right.isEmpty()) {
                    job.bleedSettings.bleedTrimBox.right = Double.parseDouble(right);
                }

                // bleedSet depends on the box's own validity check rather than on whether any
                // attribute was present.
                if (job.bleedSettings.bleedTrimBox.isValid()) {
                    job.bleedSet = true;
                }
            }
        }
    }
    /**
     * Writes one "   Name { value }" line per non-null field, with doubles in Java's default form
     * (3 gives "3.0"). Trim box and line style output sits between the side margins and the mark
     * flags, so the order of these calls fixes the order of the text.
     */
    public void writeJobBleedSettings(StringBuilder result) {
        if (bleedEnabled != null) {
            result.append("   Enabled { " + bleedEnabled + " }\n");
        }
        if (bleedType != null) {
            result.append("   Type { " + bleedType + " }\n");
        }
        if (bleedColorType != null) {
            result.append("   ColorType { " + bleedColorType + " }\n");
        }
        if (bleedTop != null) {
            result.append("   Top { " + bleedTop + " }\n");
        }
        if (bleedBottom != null) {
            result.append("   Bottom { " + bleedBottom + " }\n");
        }
        if (bleedLeft != null) {
            result.append("   Left { " + bleedLeft + " }\n");
        }
        if (bleedRight != null) {
            result.append("   Right { " + bleedRight + " }\n");
        }

        // Both helpers are called unconditionally and decide for themselves what to write.
        bleedTrimBox.writeOEMTrimBoxSettings(result);
        bleedLineStyle.writeLineStyleSettings(result);

        if (bleedMarkImageAreaOn != null) {
            result.append("   InImageArea { " + bleedMarkImageAreaOn + " }\n");
        }
        if (bleedMarkBleedAreaOff != null) {
            result.append("   BleedAreaOff { " + bleedMarkBleedAreaOff + " }\n");
        }
        if (bleedMarkTrimAreaOff != null) {
            result.append("   TrimAreaOff { " + bleedMarkTrimAreaOff + " }\n");
        }
        if (bleedFoldMark != null) {
            result.append("   FoldMarks { " + bleedFoldMark + " }\n");
        }
        if (bleedCornerMark != null) {
            result.append("   BannerMarks { " + bleedCornerMark + " }\n");
        }
        if (bleedFrameCornerMark != null) {
            result.append("   FrameMarks { " + bleedFrameCornerMark + " }\n");
        }
    }
    /**
     * Inverse of setJobBleedSettings: each number code is mapped back to the strings the parser
     * accepts, so the output can be read again. The lineStyle and bleedMarks child elements are
     * always written, even when all their fields are null.
     */
    public void writeBleedXML(StringBuilder output)  {
        output.append("\t<bleed ");

        if (bleedEnabled != null) {
            // Any value other than 1 is written as "false".
            String enabled = bleedEnabled == 1 ? "true" : "false";
            output.append("enabled=\"" + enabled + "\" " );
        }

        if (bleedType != null) {
            // Starts from "mirror", so 1 and any unknown code are both written as mirror.
            String bleedTypeName = "mirror";

            if (bleedType == 0) { bleedTypeName = "color"; }
            else if (bleedType == 2) { bleedTypeName = "duplication"; }

            output.append("type=\"" + bleedTypeName + "\" ");
        }

        if (bleedColorType != null) {
            String colorBleed = "white";
            if (bleedColorType == 1) { colorBleed = "firstpixel"; }
            else if (bleedColorType == 2) { colorBleed = "custom"; }
            output.append("color=\"" + colorBleed + "\" ");
        }

        if (bleedTop != null) { output.append("top=\"" + bleedTop + "\" "); }
        if (bleedBottom != null) { output.append("bottom=\"" + bleedBottom + "\" "); }
        if (bleedLeft != null) { output.append("left=\"" + bleedLeft + "\" "); }
        if (bleedRight != null) { output.append("right=\"" + bleedRight + "\" "); }
        output.append(">\n");

        bleedTrimBox.writeXMLTrimBoxSettings(output);

        // The lineStyle helper appends its attributes into the element opened here; this method
        // closes it.
        output.append("\t\t<lineStyle ");
        bleedLineStyle.writeXMLLineStyleSettings(output);
        // Turns the stored flags back to the XML sense; the two Off fields are inverted again, so
        // 0 becomes "true".
        String imageAreaMarks = (bleedMarkImageAreaOn != null && bleedMarkImageAreaOn == 1) ? "true" : "false";
        String bleedAreaMarks = (bleedMarkBleedAreaOff != null && bleedMarkBleedAreaOff == 0) ? "true" : "false";
        String trimAreaMarks = (bleedMarkTrimAreaOff != null && bleedMarkTrimAreaOff == 0) ? "true" : "false";

        if (bleedMarkImageAreaOn != null) { output.append("inImageArea=\"" + imageAreaMarks + "\" "); }
        if (bleedMarkBleedAreaOff != null) { output.append("inBleedArea=\"" + bleedAreaMarks + "\" "); }
        if (bleedMarkTrimAreaOff != null) { output.append("inTrimArea=\"" + trimAreaMarks + "\" "); }
        output.append("/>\n");

        output.append("\t\t<bleedMarks ");

        // Decodes the mask into four explicit attributes; for example, 9 gives foldTop and
        // foldRight "true" and the other two "false". A null mask writes no fold attributes at
        // all.
        if (bleedFoldMark != null) {
            String topFoldMark = (bleedFoldMark & 0x01) != 0 ? "true" : "false";
            String bottomFoldMark = (bleedFoldMark & 0x02) != 0 ? "true" : "false";
            String leftFoldMark = (bleedFoldMark & 0x04) != 0 ? "true" : "false";
            String rightFoldMark = (bleedFoldMark & 0x08) != 0 ? "true" : "false";

            output.append("foldTop=\"" + topFoldMark + "\" foldBottom=\"" + bottomFoldMark + "\" "
                                  + "foldLeft=\"" + leftFoldMark + "\" foldRight=\"" + rightFoldMark + "\" ");
        }

        // Written as the stored number (1 or 0), which the parser accepts through its "1" check.
        if (bleedCornerMark != null) {
            output.append("banner=\"" + bleedCornerMark + "\" ");
        }
        if (bleedFrameCornerMark != null) {
            output.append("frame=\"" + bleedFrameCornerMark + "\" ");
        }

        output.append(" />\n");
        output.append("\t</bleed>\n");
    }
    /**
     * Builds resultJob's bleed settings from j, using defaultJob as the baseline. It always marks
     * resultJob.bleedSet. A field of j is copied only when it is non-null and passes the != test
     * against the default's field; otherwise resultJob keeps whatever it already held. Trim box
     * and line style are merged by their own static helpers in the same three-way way.
     */
    public static void setJobBleed(Job j, Job defaultJob, Job resultJob) {
        resultJob.bleedSet = true;

        // These are boxed Integer and Double values, so != here compares the objects, not their
        // numbers.
        if (j.bleedSettings.bleedEnabled != null && j.bleedSettings.bleedEnabled != defaultJob.bleedSettings.bleedEnabled) {
            resultJob.bleedSettings.bleedEnabled = j.bleedSettings.bleedEnabled;
        }

        if (j.bleedSettings.bleedDisabled != null && defaultJob.bleedSettings.bleedEnabled != null) {
            resultJob.bleedSettings.bleedDisabled = j.bleedSettings.bleedDisabled;
        }

        if (j.bleedSettings.bleedType != null && j.bleedSettings.bleedType != defaultJob.bleedSettings.bleedType) {
            resultJob.bleedSettings.bleedType = j.bleedSettings.bleedType;
        }

        if (j.bleedSettings.bleedColorType != null && j.bleedSettings.bleedColorType != defaultJob.bleedSettings.bleedColorType) {
            resultJob.bleedSettings.bleedColorType = j.bleedSettings.bleedColorType;
        }

        if (j.bleedSettings.bleedTop != null && j.bleedSettings.bleedTop != defaultJob.bleedSettings.bleedTop) {
            resultJob.bleedSettings.bleedTop = j.bleedSettings.bleedTop;
        }

        if (j.bleedSettings.bleedBottom != null && j.bleedSettings.bleedBottom != defaultJob.bleedSettings.bleedBottom) {
            resultJob.bleedSettings.bleedBottom = j.bleedSettings.bleedBottom;
        }

        if (j.bleedSettings.bleedLeft != null && j.bleedSettings.bleedLeft != defaultJob.bleedSettings.bleedLeft) {
            resultJob.bleedSettings.bleedLeft = j.bleedSettings.bleedLeft;
        }

        if (j.bleedSettings.bleedRight != null && j.bleedSettings.bleedRight != defaultJob.bleedSettings.bleedRight) {
            resultJob.bleedSettings.bleedRight = j.bleedSettings.bleedRight;
        }

        // The trim box and line style go through their own merge helpers, which take source,
        // default and result in that order.
        TrimBox.setTrimbox(j.bleedSettings.bleedTrimBox, defaultJob.bleedSettings.bleedTrimBox, resultJob.bleedSettings.bleedTrimBox);

        LineStyle.setLineStyle(j.bleedSettings.bleedLineStyle, defaultJob.bleedSettings.bleedLineStyle,  resultJob.bleedSettings.bleedLineStyle);

        if (j.bleedSettings.bleedMarkImageAreaOn != null && j.bleedSettings.bleedMarkImageAreaOn != defaultJob.bleedSettings.bleedMarkImageAreaOn) {
            resultJob.bleedSettings.bleedMarkImageAreaOn = j.bleedSettings.bleedMarkImageAreaOn;
        }
        if (j.bleedSettings.bleedMarkBleedAreaOff != null && j.bleedSettings.bleedMarkBleedAreaOff != defaultJob.bleedSettings.bleedMarkBleedAreaOff) {
            resultJob.bleedSettings.bleedMarkBleedAreaOff = j.bleedSettings.bleedMarkBleedAreaOff;
        }
        if (j.bleedSettings.bleedMarkTrimAreaOff != null && j.bleedSettings.bleedMarkTrimAreaOff != defaultJob.bleedSettings.bleedMarkTrimAreaOff) {
            resultJob.bleedSettings.bleedMarkTrimAreaOff = j.bleedSettings.bleedMarkTrimAreaOff;
        }

        // The fold marks are merged per side rather than as a mask, so that a side j leaves null
        // still takes the default's side.
        if (j.bleedSettings.bleedFoldMark != null && j.bleedSettings.bleedFoldMark != defaultJob.bleedSettings.bleedFoldMark) {
            // A job that explicitly switched off all four sides forces a zero mask, whatever the
            // default says.
            if ((j.bleedSettings.bleedFoldMarkDisable != null) && (j.bleedSettings.bleedFoldMarkDisable)) {
                resultJob.bleedSettings.bleedFoldMark = 0;
            } else {
                // The result's side flags start from the default's. Then each side j set and that
                // passes the != test replaces the default, and the mask is rebuilt from the merged
                // flags.
                resultJob.bleedSettings.bleedFoldMarkTop = defaultJob.bleedSettings.bleedFoldMarkTop;
                resultJob.bleedSettings.bleedFoldMarkBottom = defaultJob.bleedSettings.bleedFoldMarkBottom;
                resultJob.bleedSettings.bleedFoldMarkLeft = defaultJob.bleedSettings.bleedFoldMarkLeft;
                resultJob.bleedSettings.bleedFoldMarkRight = defaultJob.bleedSettings.bleedFoldMarkRight;

                if (j.bleedSettings.bleedFoldMarkTop != null && j.bleedSettings.bleedFoldMarkTop != defaultJob.bleedSettings.bleedFoldMarkTop) {
                    resultJob.bleedSettings.bleedFoldMarkTop = j.bleedSettings.bleedFoldMarkTop;
                }
                if (j.bleedSettings.bleedFoldMarkBottom != null && j.bleedSettings.bleedFoldMarkBottom != defaultJob.bleedSettings.bleedFoldMarkBottom) {
                    resultJob.bleedSettings.bleedFoldMarkBottom = j.bleedSettings.bleedFoldMarkBottom;
                }
                if (j.bleedSettings.bleedFoldMarkLeft != null && j.bleedSettings.bleedFoldMarkLeft != defaultJob.bleedSettings.bleedFoldMarkLeft) {
                    resultJob.bleedSettings.bleedFoldMarkLeft = j.bleedSettings.bleedFoldMarkLeft;
                }
                if (j.bleedSettings.bleedFoldMarkRight != null && j.bleedSettings.bleedFoldMarkRight != defaultJob.bleedSettings.bleedFoldMarkRight) {
                    resultJob.bleedSettings.bleedFoldMarkRight = j.bleedSettings.bleedFoldMarkRight;
                }
                // The mask is recomputed so that FoldMarks output and the XML fold attributes
                // match the merged side flags.
                resultJob.bleedSettings.setBleedFoldMarkValue(resultJob.bleedSettings.bleedFoldMarkTop, resultJob.bleedSettings.bleedFoldMarkBottom,
                        resultJob.bleedSettings.bleedFoldMarkLeft, resultJob.bleedSettings.bleedFoldMarkRight);

            }
        }

        // The banner and frame marks are merged like the scalar fields above, copied from j only
        // when set and not the same as the default by !=.
        if (j.bleedSettings.bleedCornerMark != null && j.bleedSettings.bleedCornerMark != defaultJob.bleedSettings.bleedCornerMark) {
            resultJob.bleedSettings.bleedCornerMark = j.bleedSettings.bleedCornerMark;
        }

        if (j.bleedSettings.bleedFrameCornerMark != null && j.bleedSettings.bleedFrameCornerMark != defaultJob.bleedSettings.bleedFrameCornerMark) {
            resultJob.bleedSettings.bleedFrameCornerMark = j.bleedSettings.bleedFrameCornerMark;
        }
    }
}
