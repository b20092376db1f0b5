/*
 * Reads grommet settings from an XML DOM element into a Job, and merges them between jobs.
 * setJobGrommets(Job, Node) takes size, style and inBleedArea from the element itself. It then
 * walks the element's lineStyle, top, bottom, left and right children. Each non-empty attribute is
 * parsed into a field of the job's Grommets object, which raises that field's flag and the job's
 * grommetsSet flag. The three-Job overload reads those flags to decide which values move into the
 * third job, writing through setters that raise the target's flags too. Within each side element,
 * type must be stored before value, because value is read according to the stored type.
 */
package onyx.dashboard.utils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every setting is a public field with a default, paired with a boolean flag. The flag turns true
 * only when the value comes from parsed XML or from a setter. Writing a field directly leaves its
 * flag false, so the three-job overload will not copy that value unless the writer also raises the
 * flag.
 */
public class Grommets
{
    /**
     * Default 0.375; replaced by the grommets element's "size" attribute, parsed as a double.
     */
    public double grommetSize = 0.375;
    /**
     * Filled from the "style" attribute with Integer.parseInt, not from an attribute named type.
     */
    public int grommetType = 2;
    /**
     * Filled from the "inBleedArea" attribute as an integer, so "1" parses but "true" throws
     * NumberFormatException.
     */
    public int grommetPlace = 0;
    /**
     * The five line fields come from a lineStyle child. They are read from its attributes type,
     * width, color, lineLength and gapLength, in that order.
     */
    public int grommetLineType = 0;
    /**
     * Parsed with Integer.parseInt, so a fractional width such as "1.5" throws instead of
     * rounding.
     */
    public int grommetLineThickness = 1;
    /**
     * The color is parsed as a decimal integer, so a hex form like "#FF0000" throws
     * NumberFormatException.
     */
    public int grommetLineColor = 0;
    /**
     * Taken from the "lineLength" attribute, not from one named dotLength.
     */
    public double grommetDotLength = 0.1;
    public double grommetGapLength = 0.1;
    /**
     * The top side's five fields come from a child element named top, through its attributes
     * enabled, type, value and offset. The single "value" attribute lands in either the spacing or
     * the quantity field.
     */
    public int grommetTopEnabled = 0;
    public int grommetTopType = 0;
    /**
     * Quantity and spacing keep their defaults (2 and 12) until a value arrives under the matching
     * type. So one top element updates at most one of the two.
     */
    public int grommetTopQuantity = 2;
    public double grommetTopSpacing = 12;
    public double grommetTopOffset = 1;
    /**
     * Same layout as the top fields, filled from a bottom child element.
     */
    public int grommetBottomEnabled = 0;
    public int grommetBottomType = 0;
    public int grommetBottomQuantity = 2;
    public double grommetBottomSpacing = 12;
    public double grommetBottomOffset = 1;
    /**
     * Same layout as the top fields, filled from a left child element.
     */
    public int grommetLeftEnabled = 0;
    public int grommetLeftType = 0;
    public int grommetLeftQuantity = 2;
    public double grommetLeftSpacing = 12;
    public double grommetLeftOffset = 1;
    /**
     * Same layout as the top fields, filled from a right child element.
     */
    public int grommetRightEnabled = 0;
    public int grommetRightType = 0;
    public int grommetRightQuantity = 2;
    public double grommetRightSpacing = 12;
    public double grommetRightOffset = 1;
    /**
     * Each flag pairs with the field of the same stem. This class only ever sets flags to true and
     * never resets them. The three-job overload copies a field only when its flag is true.
     */
    public boolean grommetSizeSet = false;
    public boolean grommetTypeSet = false;
    public boolean grommetPlaceSet = false;
    public boolean grommetLineTypeSet = false;
    public boolean grommetLineThicknessSet = false;
    public boolean grommetLineColorSet = false;
    public boolean grommetDotLengthSet = false;
    public boolean grommetGapLengthSet = false;
    public boolean grommetTopEnabledSet = false;
    public boolean grommetTopTypeSet = false;
    public boolean grommetTopQuantitySet = false;
    public boolean grommetTopSpacingSet = false;
    public boolean grommetTopOffsetSet = false;
    public boolean grommetBottomEnabledSet = false;
    public boolean grommetBottomTypeSet = false;
    public boolean grommetBottomQuantitySet = false;
    public boolean grommetBottomSpacingSet = false;
    public boolean grommetBottomOffsetSet = false;
    public boolean grommetLeftEnabledSet = false;
    public boolean grommetLeftTypeSet = false;
    public boolean grommetLeftQuantitySet = false;
    public boolean grommetLeftSpacingSet = false;
    public boolean grommetLeftOffsetSet = false;
    public boolean grommetRightEnabledSet = false;
    public boolean grommetRightTypeSet = false;
    public boolean grommetRightQuantitySet = false;
    public boolean grommetRightSpacingSet = false;
    public boolean grommetRightOffsetSet = false;

    /**
     * Returns the attribute's text, or null when the node has no attribute map or lacks the named
     * attribute. Every caller treats null and "" the same way, as absent.
     */
    private static String getAttributeValue(Node node, String attribName)
    {
        String attrValue;
        NamedNodeMap attrMap = node.getAttributes();

        // The DOM API returns null attributes for non-element nodes such as text nodes. This guard
        // lets the parser call the method on any child without checking its node type first.
        if (attrMap == null)
        {
            return null;
        }

        Node nodeAttr = attrMap.getNamedItem(attribName);
        if (nodeAttr == null)
        {
            return null;
        }

        // For an attribute node, getNodeValue gives its value string. An attribute that is present
        // but empty yields "", which the callers skip.
        attrValue = nodeAttr.getNodeValue();

        return attrValue;
    }

    /**
     * Applies attributes in document order. grommetsSet on the job changes only if at least one
     * attribute is present and non-empty. A malformed number throws NumberFormatException out of
     * this method, and any fields parsed before it stay written.
     */
    public static void setJobGrommets(Job thisJob, Node grommetsNode)
    {
        String size = getAttributeValue(grommetsNode, "size");
        String style = getAttributeValue(grommetsNode, "style");
        String inBleedArea = getAttributeValue(grommetsNode, "inBleedArea");

        // Empty strings are skipped as well as null. So size="" keeps the default 0.375 and leaves
        // grommetSizeSet false.
        if (size != null && !size.isEmpty())
        {
            thisJob.grommets.grommetSize = Double.parseDouble(size);
            thisJob.grommets.grommetSizeSet = true;
            thisJob.grommetsSet = true;
        }

        if (style != null && !style.isEmpty())
        {
            thisJob.grommets.grommetType = Integer.parseInt(style);
            thisJob.grommets.grommetTypeSet = true;
            thisJob.grommetsSet = true;
        }

        if (inBleedArea != null && !inBleedArea.isEmpty())
        {
            thisJob.grommets.grommetPlace = Integer.parseInt(inBleedArea);
            thisJob.grommets.grommetPlaceSet = true;
            thisJob.grommetsSet = true;
        }

        // getChildNodes also returns whitespace text and comment nodes. Their names, such as
        // "#text", match no branch below, so they are passed over.
        NodeList grommetsDetailList = grommetsNode.getChildNodes();
        // Later children overwrite earlier ones. With two top elements, the second one's values
        // win. Flags raised by the first stay true even if the second omits that attribute.
        for (int x = 0; x < grommetsDetailList.getLength(); x++)
        {
            Node grommetsDetailNode = grommetsDetailList.item(x);
            String detailNodeName = grommetsDetailNode.getNodeName();

            // Names are matched exactly and case-sensitively, so "LineStyle" or "Top" is ignored.
            if (detailNodeName.equals("lineStyle"))
            {
                String lineStyleType = getAttributeValue(grommetsDetailNode, "type");
                String lineStyleWidth = getAttributeValue(grommetsDetailNode, "width");
                String lineStyletColor = getAttributeValue(grommetsDetailNode, "color");
                String lineStyletDotLength = getAttributeValue(grommetsDetailNode, "lineLength");
                String lineStyletGapLength = getAttributeValue(grommetsDetailNode, "gapLength");

                // Each lineStyle attribute is handled on its own. A missing attribute leaves both
                // its field and its flag as they were.
                if (lineStyleType != null && !lineStyleType.isEmpty())
                {
                    thisJob.grommets.grommetLineType = Integer.parseInt(lineStyleType);
                    thisJob.grommets.grommetLineTypeSet = true;
                    thisJob.grommetsSet = true;
                }

                if (lineStyleWidth != null && !lineStyleWidth.isEmpty())
                {
                    thisJob.grommets.grommetLineThickness = Integer.parseInt(lineStyleWidth);
                    thisJob.grommets.grommetLineThicknessSet = true;
                    thisJob.grommetsSet = true;
                }

                if (lineStyletColor != null && !lineStyletColor.isEmpty())
                {
                    thisJob.grommets.grommetLineColor = Integer.parseInt(lineStyletColor);
                    thisJob.grommets.grommetLineColorSet = true;
                    thisJob.grommetsSet = true;
                }

                if (lineStyletDotLength != null && !lineStyletDotLength.isEmpty())
                {
                    thisJob.grommets.grommetDotLength = Double.parseDouble(lineStyletDotLength);
                    thisJob.grommets.grommetDotLengthSet = true;
                    thisJob.grommetsSet = true;
                }

                if (lineStyletGapLength != null && !lineStyletGapLength.isEmpty())
                {
                    thisJob.grommets.grommetGapLength = Double.parseDouble(lineStyletGapLength);
                    thisJob.grommets.grommetGapLengthSet = true;
                    thisJob.grommetsSet = true;
                }
            }

            // In each side block, type is parsed before value, because the value branch below
            // reads the type just stored.
            if (detailNodeName.equals("top"))
            {
                String topEnabled = getAttributeValue(grommetsDetailNode, "enabled");
                String topType = getAttributeValue(grommetsDetailNode, "type");
                String topValue = getAttributeValue(grommetsDetailNode, "value");
                String topOffset = getAttributeValue(grommetsDetailNode, "offset");

                // "enabled" is parsed as an integer, so "true" throws while "1" or "0" parse.
                if (topEnabled != null && !topEnabled.isEmpty())
                {
                    thisJob.grommets.grommetTopEnabled = Integer.parseInt(topEnabled);
                    thisJob.grommets.grommetTopEnabledSet = true;
                    thisJob.grommetsSet = true;
                }

                if (topType != null && !topType.isEmpty())
                {
                    thisJob.grommets.grommetTopType = Integer.parseInt(topType);
                    thisJob.grommets.grommetTopTypeSet = true;
                    thisJob.grommetsSet = true;
                }

                // "value" is a spacing for type 0 and a quantity for type 1
                if (topValue != null && !topValue.isEmpty())
                {
                    // If the element has no type attribute, this check uses the top type already
                    // stored: the default 0, or a type from an earlier top element. A type other
                    // than 0 or 1 drops the value and sets no flag.
                    if (thisJob.grommets.grommetTopType == 0)
                    {
                        // Example: type="0" value="18" stores a top spacing of 18.0 and leaves the
                        // quantity at 2.
                        thisJob.grommets.grommetTopSpacing = Double.parseDouble(topValue);
                        thisJob.grommets.grommetTopSpacingSet = true;
                        thisJob.grommetsSet = true;
                    }
                    else if (thisJob.grommets.grommetTopType == 1)
                    {
                        // Parsing as a double and then casting truncates toward zero. So "3.7"
                        // becomes 3 and "-2.5" becomes -2, where parseInt would throw on both.
                        thisJob.grommets.grommetTopQuantity = (int) Double.parseDouble(topValue);
                        thisJob.grommets.grommetTopQuantitySet = true;
                        thisJob.grommetsSet = true;
                    }
                }

                // The offset is read whatever the type, so it is stored even when the value was
                // dropped.
                if (topOffset != null && !topOffset.isEmpty())
                {
                    thisJob.grommets.grommetTopOffset = Double.parseDouble(topOffset);
                    thisJob.grommets.grommetTopOffsetSet = true;
                    thisJob.grommetsSet = true;
                }
            }

            // Same steps as top, written into the bottom fields; again type is stored before value
            // is read.
            if (detailNodeName.equals("bottom"))
            {
                String bottomEnabled = getAttributeValue(grommetsDetailNode, "enabled");
                String bottomType = getAttributeValue(grommetsDetailNode, "type");
                String bottomValue = getAttributeValue(grommetsDetailNode, "value");
                String bottomOffset = getAttributeValue(grommetsDetailNode, "offset");

                if (bottomEnabled != null && !bottomEnabled.isEmpty())
                {
                    thisJob.grommets.grommetBottomEnabled = Integer.parseInt(bottomEnabled);
                    thisJob.grommets.grommetBottomEnabledSet = true;
                    thisJob.grommetsSet = true;
                }

                if (bottomType != null && !bottomType.isEmpty())
                {
                    thisJob.grommets.grommetBottomType = Integer.parseInt(bottomType);
                    thisJob.grommets.grommetBottomTypeSet = true;
                    thisJob.grommetsSet = true;
                }

                if (bottomValue != null && !bottomValue.isEmpty())
                {
                    // Example: type="1" value="4" stores a bottom quantity of 4 and leaves the
                    // bottom spacing at 12.
                    if (thisJob.grommets.grommetBottomType == 0)
                    {
                        thisJob.grommets.grommetBottomSpacing = Double.parseDouble(bottomValue);
                        thisJob.grommets.grommetBottomSpacingSet = true;
                        thisJob.grommetsSet = true;
                    }
                    else if (thisJob.grommets.grommetBottomType == 1)
                    {
                        thisJob.grommets.grommetBottomQuantity = (int) Double.parseDouble(bottomValue);
                        thisJob.grommets.grommetBottomQuantitySet = true;
                        thisJob.grommetsSet = true;
                    }
                }

                if (bottomOffset != null && !bottomOffset.isEmpty())
                {
                    thisJob.grommets.grommetBottomOffset = Double.parseDouble(bottomOffset);
                    thisJob.grommets.grommetBottomOffsetSet = true;
                    thisJob.grommetsSet = true;
                }
            }

            // Same steps as top, written into the left fields.
            if (detailNodeName.equals("left"))
            {
                String leftEnabled = getAttributeValue(grommetsDetailNode, "enabled");
                String leftType = getAttributeValue(grommetsDetailNode, "type");
                String leftValue = getAttributeValue(grommetsDetailNode, "value");
                String leftOffset = getAttributeValue(grommetsDetailNode, "offset");

                if (leftEnabled != null && !leftEnabled.isEmpty())
                {
                    thisJob.grommets.grommetLeftEnabled = Integer.parseInt(leftEnabled);
                    thisJob.grommets.grommetLeftEnabledSet = true;
                    thisJob.grommetsSet = true;
                }

                if (leftType != null && !leftType.isEmpty())
                {
                    thisJob.grommets.grommetLeftType = Integer.parseInt(leftType);
                    thisJob.grommets.grommetLeftTypeSet = true;
                    thisJob.grommetsSet = true;
                }

                // Without a type attribute on this element, a left type parsed earlier in the loop
                // still decides the branch.
                if (leftValue != null && !leftValue.isEmpty())
                {
                    if (thisJob.grommets.grommetLeftType == 0)
                    {
                        thisJob.grommets.grommetLeftSpacing = Double.parseDouble(leftValue);
                        thisJob.grommets.grommetLeftSpacingSet = true;
                        thisJob.grommetsSet = true;
                    }
                    else if (thisJob.grommets.grommetLeftType == 1)
                    {
                        thisJob.grommets.grommetLeftQuantity = (int) Double.parseDouble(leftValue);
                        thisJob.grommets.grommetLeftQuantitySet = true;
                        thisJob.grommetsSet = true;
                    }
                }

                if (leftOffset != null && !leftOffset.isEmpty())
                {
                    thisJob.grommets.grommetLeftOffset = Double.parseDouble(leftOffset);
                    thisJob.grommets.grommetLeftOffsetSet = true;
                    thisJob.grommetsSet = true;
                }
            }

            // Same steps as top, written into the right fields.
            if (detailNodeName.equals("right"))
            {
                String rightEnabled = getAttributeValue(grommetsDetailNode, "enabled");
                String rightType = getAttributeValue(grommetsDetailNode, "type");
                String rightValue = getAttributeValue(grommetsDetailNode, "value");
                String rightOffset = getAttributeValue(grommetsDetailNode, "offset");

                if (rightEnabled != null && !rightEnabled.isEmpty())
                {
                    thisJob.grommets.grommetRightEnabled = Integer.parseInt(rightEnabled);
                    thisJob.grommets.grommetRightEnabledSet = true;
                    thisJob.grommetsSet = true;
                }

                if (rightType != null && !rightType.isEmpty())
                {
                    thisJob.grommets.grommetRightType = Integer.parseInt(rightType);
                    thisJob.grommets.grommetRightTypeSet = true;
                    thisJob.grommetsSet = true;
                }

                // A right type of, say, 2 skips both branches, so the value is lost and neither
                // the spacing nor the quantity flag changes.
                if (rightValue != null && !rightValue.isEmpty())
                {
                    if (thisJob.grommets.grommetRightType == 0)
                    {
                        thisJob.grommets.grommetRightSpacing = Double.parseDouble(rightValue);
                        thisJob.grommets.grommetRightSpacingSet = true;
                        thisJob.grommetsSet = true;
                    }
                    else if (thisJob.grommets.grommetRightType == 1)
                    {
                        thisJob.grommets.grommetRightQuantity = (int) Double.parseDouble(rightValue);
                        thisJob.grommets.grommetRightQuantitySet = true;
                        thisJob.grommetsSet = true;
                    }
                }

                if (rightOffset != null && !rightOffset.isEmpty())
                {
                    thisJob.grommets.grommetRightOffset = Double.parseDouble(rightOffset);
                    thisJob.grommets.grommetRightOffsetSet = true;
                    thisJob.grommetsSet = true;
                }
            }
        }

        // Results live only in thisJob's fields and flags; nothing is returned.
        return;
    }

    // Copies every explicitly set value of thisGrommets that differs from currentGrommets into previousGrommets
    public static void setJobGrommets(Job thisGrommets, Job currentGrommets, Job previousGrommets)
    {
        // Raised before any comparison, so previousGrommets is marked even when no field differs
        // and nothing is copied.
        previousGrommets.grommetsSet = true;

        // Compares values only; currentGrommets' flags are not consulted. A set size of 0.375
        // against an unset default of 0.375 is therefore not copied. Doubles compare exactly, so
        // 12 and 12.0 count as equal.
        if (thisGrommets.grommets.grommetSizeSet && thisGrommets.grommets.grommetSize != currentGrommets.grommets.grommetSize)
        {
            previousGrommets.grommets.setGrommetSize(thisGrommets.grommets.grommetSize);
        }

        // Each field is checked and copied on its own. Fields that are skipped keep whatever value
        // and flag previousGrommets already held.
        if (thisGrommets.grommets.grommetTypeSet && thisGrommets.grommets.grommetType != currentGrommets.grommets.grommetType)
        {
            previousGrommets.grommets.setGrommetType(thisGrommets.grommets.grommetType);
        }

        if (thisGrommets.grommets.grommetPlaceSet && thisGrommets.grommets.grommetPlace != currentGrommets.grommets.grommetPlace)
        {
            previousGrommets.grommets.setGrommetPlace(thisGrommets.grommets.grommetPlace);
        }

        if (thisGrommets.grommets.grommetLineTypeSet && thisGrommets.grommets.grommetLineType != currentGrommets.grommets.grommetLineType)
        {
            previousGrommets.grommets.setGrommetLineType(thisGrommets.grommets.grommetLineType);
        }

        if (thisGrommets.grommets.grommetLineThicknessSet && thisGrommets.grommets.grommetLineThickness != currentGrommets.grommets.grommetLineThickness)
        {
            previousGrommets.grommets.setGrommetLineThickness(thisGrommets.grommets.grommetLineThickness);
        }

        if (thisGrommets.grommets.grommetLineColorSet && thisGrommets.grommets.grommetLineColor != currentGrommets.grommets.grommetLineColor)
        {
            previousGrommets.grommets.setGrommetLineColor(thisGrommets.grommets.grommetLineColor);
        }

        if (thisGrommets.grommets.grommetDotLengthSet && thisGrommets.grommets.grommetDotLength != currentGrommets.grommets.grommetDotLength)
        {
            previousGrommets.grommets.setGrommetDotLength(thisGrommets.grommets.grommetDotLength);
        }

        if (thisGrommets.grommets.grommetGapLengthSet && thisGrommets.grommets.grommetGapLength != currentGrommets.grommets.grommetGapLength)
        {
            previousGrommets.grommets.setGrommetGapLength(thisGrommets.grommets.grommetGapLength);
        }

        if (thisGrommets.grommets.grommetTopEnabledSet && thisGrommets.grommets.grommetTopEnabled != currentGrommets.grommets.grommetTopEnabled)
        {
            previousGrommets.grommets.setGrommetTopEnabled(thisGrommets.grommets.grommetTopEnabled);
        }

        // Copying a side's spacing or quantity does not bring its type along. The type moves only
        // if its own flag is set and it differs from currentGrommets.
        if (thisGrommets.grommets.grommetTopTypeSet && thisGrommets.grommets.grommetTopType != currentGrommets.grommets.grommetTopType)
        {
            previousGrommets.grommets.setGrommetTopType(thisGrommets.grommets.grommetTopType);
        }

        // Quantity and spacing have separate flags. The parser raises only the one matching the
        // type, so normally only that one can be copied here.
        if (thisGrommets.grommets.grommetTopQuantitySet && thisGrommets.grommets.grommetTopQuantity != currentGrommets.grommets.grommetTopQuantity)
        {
            previousGrommets.grommets.setGrommetTopQuantity(thisGrommets.grommets.grommetTopQuantity);
        }

        // Example: this top spacing 18 (set) against current 12 copies 18 into previousGrommets
        // and raises its grommetTopSpacingSet.
        if (thisGrommets.grommets.grommetTopSpacingSet && thisGrommets.grommets.grommetTopSpacing != currentGrommets.grommets.grommetTopSpacing)
        {
            previousGrommets.grommets.setGrommetTopSpacing(thisGrommets.grommets.grommetTopSpacing);
        }

        if (thisGrommets.grommets.grommetTopOffsetSet && thisGrommets.grommets.grommetTopOffset != currentGrommets.grommets.grommetTopOffset)
        {
            previousGrommets.grommets.setGrommetTopOffset(thisGrommets.grommets.grommetTopOffset);
        }

        if (thisGrommets.grommets.grommetBottomEnabledSet && thisGrommets.grommets.grommetBottomEnabled != currentGrommets.grommets.grommetBottomEnabled)
        {
            previousGrommets.grommets.setGrommetBottomEnabled(thisGrommets.grommets.grommetBottomEnabled);
        }

        if (thisGrommets.grommets.grommetBottomTypeSet && thisGrommets.grommets.grommetBottomType != currentGrommets.grommets.grommetBottomType)
        {
            previousGrommets.grommets.setGrommetBottomType(thisGrommets.grommets.grommetBottomType);
        }

        if (thisGrommets.grommets.grommetBottomQuantitySet && thisGrommets.grommets.grommetBottomQuantity != currentGrommets.grommets.grommetBottomQuantity)
        {
            previousGrommets.grommets.setGrommetBottomQuantity(thisGrommets.grommets.grommetBottomQuantity);
        }

        if (thisGrommets.grommets.grommetBottomSpacingSet && thisGrommets.grommets.grommetBottomSpacing != currentGrommets.grommets.grommetBottomSpacing)
        {
            previousGrommets.grommets.setGrommetBottomSpacing(thisGrommets.grommets.grommetBottomSpacing);
        }

        if (thisGrommets.grommets.grommetBottomOffsetSet && thisGrommets.grommets.grommetBottomOffset != currentGrommets.grommets.grommetBottomOffset)
        {
            previousGrommets.grommets.setGrommetBottomOffset(thisGrommets.grommets.grommetBottomOffset);
        }

        if (thisGrommets.grommets.grommetLeftEnabledSet && thisGrommets.grommets.grommetLeftEnabled != currentGrommets.grommets.grommetLeftEnabled)
        {
            previousGrommets.grommets.setGrommetLeftEnabled(thisGrommets.grommets.grommetLeftEnabled);
        }

        if (thisGrommets.grommets.grommetLeftTypeSet && thisGrommets.grommets.grommetLeftType != currentGrommets.grommets.grommetLeftType)
        {
            previousGrommets.grommets.setGrommetLeftType(thisGrommets.grommets.grommetLeftType);
        }

        if (thisGrommets.grommets.grommetLeftQuantitySet && thisGrommets.grommets.grommetLeftQuantity != currentGrommets.grommets.grommetLeftQuantity)
        {
            previousGrommets.grommets.setGrommetLeftQuantity(thisGrommets.grommets.grommetLeftQuantity);
        }

        if (thisGrommets.grommets.grommetLeftSpacingSet && thisGrommets.grommets.grommetLeftSpacing != currentGrommets.grommets.grommetLeftSpacing)
        {
            previousGrommets.grommets.setGrommetLeftSpacing(thisGrommets.grommets.grommetLeftSpacing);
        }

        if (thisGrommets.grommets.grommetLeftOffsetSet && thisGrommets.grommets.grommetLeftOffset != currentGrommets.grommets.grommetLeftOffset)
        {
            previousGrommets.grommets.setGrommetLeftOffset(thisGrommets.grommets.grommetLeftOffset);
        }

        if (thisGrommets.grommets.grommetRightEnabledSet && thisGrommets.grommets.grommetRightEnabled != currentGrommets.grommets.grommetRightEnabled)
        {
            previousGrommets.grommets.setGrommetRightEnabled(thisGrommets.grommets.grommetRightEnabled);
        }

        if (thisGrommets.grommets.grommetRightTypeSet && thisGrommets.grommets.grommetRightType != currentGrommets.grommets.grommetRightType)
        {
            previousGrommets.grommets.setGrommetRightType(thisGrommets.grommets.grommetRightType);
        }

        if (thisGrommets.grommets.grommetRightQuantitySet && thisGrommets.grommets.grommetRightQuantity != currentGrommets.grommets.grommetRightQuantity)
        {
            previousGrommets.grommets.setGrommetRightQuantity(thisGrommets.grommets.grommetRightQuantity);
        }

        if (thisGrommets.grommets.grommetRightSpacingSet && thisGrommets.grommets.grommetRightSpacing != currentGrommets.grommets.grommetRightSpacing)
        {
            previousGrommets.grommets.setGrommetRightSpacing(thisGrommets.grommets.grommetRightSpacing);
        }

        if (thisGrommets.grommets.grommetRightOffsetSet && thisGrommets.grommets.grommetRightOffset != currentGrommets.grommets.grommetRightOffset)
        {
            previousGrommets.grommets.setGrommetRightOffset(thisGrommets.grommets.grommetRightOffset);
        }

        // The changes go into previousGrommets through its setters; the method returns nothing.
        return;
    }

    /**
     * Each setter stores the value and raises its flag. This is how the three-job overload marks
     * copied fields in the target, so that a later merge treats them as explicitly set.
     */
    public void setGrommetSize(double grommetSize)
    {
        this.grommetSize = grommetSize;
        grommetSizeSet = true;
    }

    public void setGrommetType(int grommetType)
    {
        this.grommetType = grommetType;
        grommetTypeSet = true;
    }

    public void setGrommetPlace(int grommetPlace)
    {
        this.grommetPlace = grommetPlace;
        grommetPlaceSet = true;
    }

    public void setGrommetLineType(int grommetLineType)
    {
        this.grommetLineType = grommetLineType;
        grommetLineTypeSet = true;
    }

    public void setGrommetLineThickness(int grommetLineThickness)
    {
        this.grommetLineThickness = grommetLineThickness;
        grommetLineThicknessSet = true;
    }

    public void setGrommetLineColor(int grommetLineColor)
    {
        this.grommetLineColor = grommetLineColor;
        grommetLineColorSet = true;
    }

    public void setGrommetDotLength(double grommetDotLength)
    {
        this.grommetDotLength = grommetDotLength;
        grommetDotLengthSet = true;
    }

    public void setGrommetGapLength(double grommetGapLength)
    {
        this.grommetGapLength = grommetGapLength;
        grommetGapLengthSet = true;
    }

    public void setGrommetTopEnabled(int grommetTopEnabled)
    {
        this.grommetTopEnabled = grommetTopEnabled;
        grommetTopEnabledSet = true;
    }

    public void setGrommetTopType(int grommetTopType)
    {
        this.grommetTopType = grommetTopType;
        grommetTopTypeSet = true;
    }

    /**
     * Accepts any int, including zero or a negative count; nothing here checks the range.
     */
    public void setGrommetTopQuantity(int grommetTopQuantity)
    {
        this.grommetTopQuantity = grommetTopQuantity;
        grommetTopQuantitySet = true;
    }

    /**
     * Stores the spacing as given. The parser reaches this field only under top type 0, but this
     * setter does not check the type.
     */
    public void setGrommetTopSpacing(double grommetTopSpacing)
    {
        this.grommetTopSpacing = grommetTopSpacing;
        grommetTopSpacingSet = true;
    }

    public void setGrommetTopOffset(double grommetTopOffset)
    {
        this.grommetTopOffset = grommetTopOffset;
        grommetTopOffsetSet = true;
    }

    public void setGrommetBottomEnabled(int grommetBottomEnabled)
    {
        this.grommetBottomEnabled = grommetBottomEnabled;
        grommetBottomEnabledSet = true;
    }

    public void setGrommetBottomType(int grommetBottomType)
    {
        this.grommetBottomType = grommetBottomType;
        grommetBottomTypeSet = true;
    }

    /**
     * Like the other quantity setters, it does not change the side's type, so type and quantity
     * can disagree if only one is set.
     */
    public void setGrommetBottomQuantity(int grommetBottomQuantity)
    {
        this.grommetBottomQuantity = grommetBottomQuantity;
        grommetBottomQuantitySet = true;
    }

    public void setGrommetBottomSpacing(double grommetBottomSpacing)
    {
        this.grommetBottomSpacing = grommetBottomSpacing;
        grommetBottomSpacingSet = true;
    }

    public void setGrommetBottomOffset(double grommetBottomOffset)
    {
        this.grommetBottomOffset = grommetBottomOffset;
        grommetBottomOffsetSet = true;
    }

    public void setGrommetLeftEnabled(int grommetLeftEnabled)
    {
        this.grommetLeftEnabled = grommetLeftEnabled;
        grommetLeftEnabledSet = true;
    }

    public void setGrommetLeftType(int grommetLeftType)
    {
        this.grommetLeftType = grommetLeftType;
        grommetLeftTypeSet = true;
    }

    public void setGrommetLeftQuantity(int grommetLeftQuantity)
    {
        this.grommetLeftQuantity = grommetLeftQuantity;
        grommetLeftQuantitySet = true;
    }

    public void setGrommetLeftSpacing(double grommetLeftSpacing)
    {
        this.grommetLeftSpacing = grommetLeftSpacing;
        grommetLeftSpacingSet = true;
    }

    public void setGrommetLeftOffset(double grommetLeftOffset)
    {
        this.grommetLeftOffset = grommetLeftOffset;
        grommetLeftOffsetSet = true;
    }

    public void setGrommetRightEnabled(int grommetRightEnabled)
    {
        this.grommetRightEnabled = grommetRightEnabled;
        grommetRightEnabledSet = true;
    }

    public void setGrommetRightType(int grommetRightType)
    {
        this.grommetRightType = grommetRightType;
        grommetRightTypeSet = true;
    }

    public void setGrommetRightQuantity(int grommetRightQuantity)
    {
        this.grommetRightQuantity = grommetRightQuantity;
        grommetRightQuantitySet = true;
    }

    public void setGrommetRightSpacing(double grommetRightSpacing)
    {
        this.grommetRightSpacing = grommetRightSpacing;
        grommetRightSpacingSet = true;
    }

    /**
     * Last of the setters, each of which pairs one field with one flag. A new setting needs a
     * field, a flag, a setter and a branch in both overloads to behave the same way.
     */
    public void setGrommetRightOffset(double grommetRightOffset)
    {
        this.grommetRightOffset = grommetRightOffset;
        grommetRightOffsetSet = true;
    }
}
