/*
 * Wraps the native-format metadata tree of an ImageIO IIOMetadata so TIFF tags can be read and
 * written by tag number. The constructor takes the metadata as a DOM tree held in myRootNode. Each
 * getter searches that tree's first child, the directory node, for a TIFFField whose number
 * attribute matches, then reads the value elements under the field's first child. Each setter
 * finds or creates the field, rebuilds its value container, and appends any new field to the
 * directory. Edits reach the wrapped IIOMetadata only when save() writes the tree back, so save()
 * must follow any setter.
 */
package onyx.framework.media.jai;

import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFTag;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import onyx.framework.utils.TiffInfoProvider;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is an IIOMetadata adapter that allows us to record/set tif metadata.
 * tags. It works with IIOMetadata objects from an ImageReader, which is
 * all we deal with anyway.
 */
public class TIFFIIOMetadataAdapter implements TiffInfoProvider
{
    // Node names used in the native TIFF metadata tree.
    private static final String TIFF_IFD_TAG = "TIFFIFD";
    private static final String TIFF_FIELD_TAG = "TIFFField";
    private static final String TIFF_DOUBLES_TAG = "TIFFDoubles";
    private static final String TIFF_DOUBLE_TAG = "TIFFDouble";
    private static final String TIFF_SHORTS_TAG = "TIFFShorts";
    private static final String TIFF_SHORT_TAG = "TIFFShort";
    private static final String TIFF_ASCIIS_TAG = "TIFFAsciis";
    private static final String TIFF_ASCII_TAG = "TIFFAscii";
    private static final String TIFF_RATIONALS_TAG = "TIFFRationals";
    private static final String TIFF_RATIONAL_TAG = "TIFFRational";


    // The tag fields used in the above tag nodes.
    private static final String NUMBER_ATTR = "number";
    private static final String VALUE_ATTR = "value";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String NAME_ATTR = "name";

    /**
     * Every read and write in this class goes through this tree rather than through imageMetadata,
     * until save() copies it back.
     */
    private IIOMetadataNode myRootNode;
    private String formatName;
    /**
     * Target of save(); it is written back under formatName, the same native format the tree was
     * taken from.
     */
    private IIOMetadata imageMetadata;
    /**
     * Baseline tag set used by getTag() to turn tag numbers into TIFFTag objects that carry each
     * tag's number and name.
     */
    private BaselineTIFFTagSet tagSet;

    /**
     * The Java Tiff Imaging IO reader and writer are rather arbitrary about how and where they can
     * add values in the image metadata. This class wraps that data to make it more intelligable.
     *
     * @param imageMetadata IIOMetadata, usually from an ImageReader.
     */
    public TIFFIIOMetadataAdapter(final IIOMetadata imageMetadata)
    {
        // The same native format name is used to extract the tree here and to write it back in
        // save(), so the two always match.
        formatName = imageMetadata.getNativeMetadataFormatName();
        myRootNode = (IIOMetadataNode) imageMetadata.getAsTree(formatName);
        this.imageMetadata = imageMetadata;
        tagSet = BaselineTIFFTagSet.getInstance();
    }

    /**
     * After any of the set functions are called, save() must be called in order
     * for the metadata to be saved into the IIOMetadata object.
     * @return true if the save was completed.
     */
    public boolean save()
    {
        // setFromTree rebuilds the metadata's state from myRootNode; an invalid tree is reported
        // only by returning false, and the exception itself is dropped.
        try
        {
            imageMetadata.setFromTree(formatName, myRootNode);
            return true;
        }
        catch (IIOInvalidTreeException ioite)
        {
            return false;
        }
    }

    @Override
    public int getImageWidth()
    {
        // Throws if the tag is absent, because getTiffField() then returns null. Only the first
        // value, short or long, is read.
        return getIntValueAttribute(getTiffField(getTag(256).getNumber()).getFirstChild().getFirstChild()); // image width
    }

    @Override
    public int getImageHeight()
    {
        // Reads the same way as getImageWidth: the first value element under the field's
        // container, parsed as an int.
        return getIntValueAttribute(getTiffField(getTag(257).getNumber()).getFirstChild().getFirstChild()); // image length
    }

    public void setImageWidth(final int width)
    {
        // The tree stores the number as text, so nothing here checks that the width fits a short.
        setShortTag(getTag(256), new int[]{width}, null);
    }

    public void setBitsPerSample(final int[] bits)
    {
        // One short element is written per array entry, in array order, with no descriptions.
        setShortTag(getTag(258), bits, null);
    }

    public void setSamplesPerPixel(final int samples)
    {
        setShortTag(getTag(277), new int[]{samples}, null);
    }

    public void setInkSet(final int inkset, final String inkset_name)
    {
        // The name becomes the description attribute of the single short value.
        setShortTag(getTag(332), new int[]{inkset}, new String[]{inkset_name});
    }

    public void setNumberOfInks(final int numInkset)
    {
        setShortTag(getTag(334), new int[]{numInkset}, null);
    }

    public void setInkNames(final String[] inknames)
    {
        // Each name becomes its own ASCII value element, in array order.
        setAsciiTag(getTag(333), inknames);
    }


    public void setTargetPrinter(final String name)
    {
        setAsciiTag(getTag(337), new String[]{name});
    }

    public void setPhotometricInterpretation(final int value, final String s)
    {
        // The caller's text becomes the description attribute of the single value.
        setShortTag(getTag(262), new int[]{value}, new String[]{s});
    }

    public void setPlanarConfiguration(final int value, final String s)
    {
        setShortTag(getTag(284), new int[]{value}, new String[]{s});
    }

    public void setSoftware(final String name)
    {
        setAsciiTag(getTag(305), new String[]{name});
    }

    /**
     * Both values are truncated to int with denominator 1, so 299.7 becomes "299/1" and any
     * fraction is lost.
     */
    public void setResolution(final double x, double y)
    {
        setXResolution((int) x, 1);
        setYResolution((int) y, 1);
    }

    public void setXResolution(final int num, final int denom)
    {
        setRationalsTag(getTag(282), new int[]{num}, new int[]{denom});
    }

    public void setYResolution(final int num, final int denom)
    {
        setRationalsTag(getTag(283), new int[]{num}, new int[]{denom});
    }

    public void setResolutionUnit(final int units)
    {
        final TIFFTag tag = getTag(296);
        // The description is the tag set's own name for this unit value, not one supplied by the
        // caller.
        final String valueName = tag.getValueName(units);
        setShortTag(tag, new int[]{units}, new String[]{valueName});
    }

    @Override
    public int getTIFFBitsPerSample()
    {
        IIOMetadataNode node;

        // Only the first short is returned, so an image with several samples reports the first
        // sample's value; -1 means the tag is absent.
        if (null != (node = getTiffField((getTag(258).getNumber()))))
            return getTiffShort(node, 0);

        return -1;
    }

    @Override
    public int getTIFFPhotometric()
    {
        IIOMetadataNode node;

        if (null != (node = getTiffField((getTag(262).getNumber()))))
            return getTiffShort(node, 0);

        return -1;
    }

    @Override
    public int getTIFFSamplesPerPixel()
    {
        IIOMetadataNode node;

        if (null != (node = getTiffField((getTag(277).getNumber()))))
            return getTiffShort(node, 0);

        return -1;
    }

    @Override
    public int getTIFFInkSet()
    {
        IIOMetadataNode node;

        if (null != (node = getTiffField((getTag(332).getNumber()))))
            return getTiffShort(node, 0);

        return -1;
    }


    @Override
    public String[] getTIFFInkNames()
    {
        IIOMetadataNode node;
        String[] value = null;

        // null is returned when the tag is absent, not an empty array.
        if (null != (node = getTiffField((getTag(333).getNumber()))))
        {
            value = getTiffAsciis(node);
            // A single trailing blank name is dropped, so {"Cyan", "Magenta", ""} yields {"Cyan",
            // "Magenta"}; only the last element is checked.
            if (value.length > 0 && value[value.length - 1].trim().length() == 0)
            {
                // Copy to a new array missing last (blank) element
                final String[] temp = new String[value.length - 1];
                System.arraycopy(value, 0, temp, 0, temp.length);
                value = temp;
            }
        }

        return value;
    }

    @Override
    public int getTIFFUnits()
    {
        IIOMetadataNode node;

        if (null != (node = getTiffField((getTag(296).getNumber()))))
            return getTiffShort(node, 0);

        return -1;
    }

    /**
     * Get X resolution as numerator and denominator.
     */
    @Override
    public int[] getResolutionX()
    {
        // Throws if the tag is absent, since getRationalsTag uses the field without a null check;
        // the result holds the numerator and denominator of the first rational.
        final IIOMetadataNode node = getTiffField(getTag(282).getNumber());
        return getRationalsTag(node);
    }

    /**
     * Get Y resolution as numerator and denominator.
     */
    @Override
    public int[] getResolutionY()
    {
        final IIOMetadataNode node = getTiffField(getTag(283).getNumber());
        return getRationalsTag(node);
    }

    /**
     * Callers use the returned tag's number and name directly, so the id must belong to the
     * baseline tag set.
     */
    private TIFFTag getTag(final int tagId)
    {
        return tagSet.getTag(tagId);
    }


    /**
     * The new field carries only its number and name; the set* helpers add its value container
     * afterwards.
     */
    private static IIOMetadataNode createNode(final TIFFTag tag)
    {
        final IIOMetadataNode node = new IIOMetadataNode(TIFF_FIELD_TAG);
        node.setAttribute(NUMBER_ATTR, "" + tag.getNumber());
        node.setAttribute(NAME_ATTR, tag.getName());
        return node;
    }

    /**
     * New fields go at the end of the directory, after any existing ones, whatever their tag
     * number.
     */
    private void addNode(final IIOMetadataNode node)
    {
        // Append the node to the ifd.

        IIOMetadataNode nodeTree = getTiffDirectory();
        nodeTree.appendChild(node);
    }

    private static void clearNode(final IIOMetadataNode node)
    {
        // Remove all children.
        final NodeList children = node.getChildNodes();
        for (int num = 0; num < children.getLength(); num++)
        {
            final Node child = children.item(num);
            node.removeChild(child);
        }
    }

    /**
     * Reuses the field with this number if one exists, otherwise creates and appends one, then
     * rewrites its values; setShortTag and setRationalsTag follow the same steps.
     */
    private void setAsciiTag(final TIFFTag tag, final String[] values)
    {
        IIOMetadataNode tagNode;

        if (null == (tagNode = getTiffField(tag.getNumber())))
        {
            // Tag does not exist, create a new one and add it.
            tagNode = createNode(tag);
            addNode(tagNode);
        }
        else
            clearNode(tagNode); // Remove all children.

        setTiffAsciis(tagNode, values);
    }

    private void setShortTag(final TIFFTag tag, final int[] values, final String[] descriptions)
    {
        IIOMetadataNode tagNode;
        if (null == (tagNode = getTiffField(tag.getNumber())))
        {
            // Tag does not exist, create a new one and add it.
            tagNode = createNode(tag);
            addNode(tagNode);
        }
        else
            clearNode(tagNode); // Remove all children.

        setTiffShorts(tagNode, values, descriptions);
    }

    private void setRationalsTag(final TIFFTag tag, final int[] num, final int[] denom)
    {
        IIOMetadataNode tagNode;
        if (null == (tagNode = getTiffField(tag.getNumber())))
        {
            // Tag does not exist, create a new one and add it.
            tagNode = createNode(tag);
            addNode(tagNode);
        }
        else
            clearNode(tagNode); // Remove all children.

        setTiffRationals(tagNode, num, denom);
    }

    /**
     * Reads the first rational value as "num/denom" text and splits it at the slash, so "300/1"
     * becomes {300, 1}; text without a slash yields a one-element array, and null comes back when
     * no rationals container or value is found.
     */
    private int[] getRationalsTag(final IIOMetadataNode tiffField)
    {
        final IIOMetadataNode tagSet0 = (IIOMetadataNode) tiffField.getFirstChild();
        int[] dpi = null;

        // split the first rational value into numerator and denominator.
        final NodeList dpiTagSet = tagSet0.getElementsByTagName(TIFF_RATIONALS_TAG);

        if (dpiTagSet != null && dpiTagSet.getLength() > 0)
        {
            final Node rationalsNode = dpiTagSet.item(0);
            final Node rationalsFirstChild = rationalsNode.getFirstChild();

            if (rationalsFirstChild != null)
            {
                final NamedNodeMap nodeMapDPI = rationalsFirstChild.getAttributes();
                if (nodeMapDPI != null)
                {
                    // Throws if the value element has no value attribute, because getNamedItem
                    // then returns null; a non-numeric part throws NumberFormatException when
                    // parsed.
                    final String sDPI = nodeMapDPI.getNamedItem(VALUE_ATTR).getNodeValue();
                    if (sDPI != null)
                    {
                        final String[] x_y_DPI = sDPI.split("/");
                        dpi = new int[x_y_DPI.length];
                        for (int i = 0; i < x_y_DPI.length; i++)
                            dpi[i] = Integer.parseInt(x_y_DPI[i]);
                    }
                }
            }
        }
        return dpi;
    }

    private static String getValueAttribute(final Node node)
    {
        // Throws NullPointerException if the node has no value attribute.
        return node.getAttributes().getNamedItem(VALUE_ATTR).getNodeValue();
    }

    private static void setValueAttribute(final Node node, final String value)
    {
        // Only changes an existing value attribute; it never creates one.
        node.getAttributes().getNamedItem(VALUE_ATTR).setNodeValue(value);
    }

    private int getIntValueAttribute(final Node node)
    {
        return Integer.parseInt(getValueAttribute(node));
    }

    private static void setIntValueAttribute(final Node node, final int value)
    {
        setValueAttribute(node, "" + value);
    }

    /**
     * getElementsByTagName searches the whole directory subtree, so nested fields match too; the
     * first match in document order wins, the loop stops once result is set, and null means no
     * match.
     */
    private IIOMetadataNode getTiffField(final int id)
    {
        IIOMetadataNode result = null;
        final IIOMetadataNode thisNode = getTiffDirectory();
        final NodeList children = thisNode.getElementsByTagName(TIFF_FIELD_TAG);

        for (int num = 0; num < children.getLength() && result == null ; num++)
        {
            final Node child = children.item(num);
            final NamedNodeMap attributes = child.getAttributes();
            final Node attribute = attributes.getNamedItem(NUMBER_ATTR);
            // Fields without a number attribute are skipped; a non-numeric one throws
            // NumberFormatException.
            if (attribute != null)
                if (Integer.parseInt(attribute.getNodeValue()) == id)
                    result = (IIOMetadataNode) child;
        }

        return result;
    }

    /**
     * Appends newField only when no field with the same number exists, and returns false, leaving
     * the tree unchanged, on a duplicate; newField must carry a number attribute.
     */
    private boolean setTiffField(final IIOMetadataNode newField)
    {
        final Node attribute = newField.getAttributes().getNamedItem(NUMBER_ATTR);
        final int id = Integer.parseInt(attribute.getNodeValue());
        final IIOMetadataNode ifd = getTiffDirectory();

        // See if a field with this code already exists.
        final NodeList children = ifd.getElementsByTagName(TIFF_FIELD_TAG);

        boolean result = true;
        for (int num = 0; num < children.getLength() && result; num++)
        {
            final Node child = children.item(num);
            final NamedNodeMap attributes = child.getAttributes();
            final Node number = attributes.getNamedItem(NUMBER_ATTR);

            if (number != null)
                if (Integer.parseInt(number.getNodeValue()) == id)
                    result = false;
        }

        if (result)
        {
            // Add the new subNode to this ifd.
            ifd.appendChild(newField);
        }

        return result;
    }

    private IIOMetadataNode getTiffDirectory()
    {
        // The directory is taken to be the root's first child; every lookup and every new field
        // depends on that.
        return (IIOMetadataNode) myRootNode.getFirstChild();
    }

    /**
     * Returns one int per TIFFShort element under the field's first child, in document order; an
     * empty container gives an empty array.
     */
    private int[] getTiffShorts(final IIOMetadataNode tiffField)
    {
        final IIOMetadataNode intNode = (IIOMetadataNode) tiffField.getFirstChild();
        final NodeList children = intNode.getElementsByTagName(TIFF_SHORT_TAG);

        final int[] result = new int[children.getLength()];

        for (int num = 0; num < children.getLength(); num++)
        {
            final Node child = children.item(num);
            result[num] = getIntValueAttribute(child);
        }
        return result;
    }

    private void setTiffShorts(final IIOMetadataNode tiffField, final int[] values, final String[] descriptions)
    {
        IIOMetadataNode shortNode;
        // The field's first child is reused as the container whatever its element name; a
        // TIFFShorts node is created only when the field has no children.
        if (null == (shortNode = (IIOMetadataNode) tiffField.getFirstChild()))
        {
            shortNode = new IIOMetadataNode(TIFF_SHORTS_TAG);
            tiffField.appendChild(shortNode);
        }
        else
        {
            // Delete children.
            clearNode(shortNode);
        }

        for (int i = 0; i < values.length; i++)
        {
            final IIOMetadataNode newShort = new IIOMetadataNode(TIFF_SHORT_TAG);
            newShort.setAttribute(VALUE_ATTR, "" + values[i]);
            // descriptions is indexed with values, so a descriptions array shorter than values
            // throws ArrayIndexOutOfBoundsException.
            if (descriptions != null)
                newShort.setAttribute(DESCRIPTION_ATTR, descriptions[i]);
            shortNode.appendChild(newShort);
        }
    }

    /**
     * An index past the last value gives a null item, which then throws in getIntValueAttribute.
     */
    private int getTiffShort(final IIOMetadataNode tiffField, final int index)
    {
        final IIOMetadataNode shortNode = (IIOMetadataNode) tiffField.getFirstChild();
        final NodeList children = shortNode.getElementsByTagName(TIFF_SHORT_TAG);

        final Node child = children.item(index);

        return getIntValueAttribute(child);
    }

    private void setTiffShort(final IIOMetadataNode tiffField, final int value, final String description)
    {
        // Writes a single value; a null description means the value gets no description attribute.
        if (description != null)
            setTiffShorts(tiffField, new int[]{value}, new String[]{description});
        else
            setTiffShorts(tiffField, new int[]{value}, null);
    }

    /**
     * Parses the value text of each TIFFDouble element under the field's first child, in document
     * order.
     */
    private double[] getTiffDoubles(final IIOMetadataNode tiffField)
    {
        final IIOMetadataNode doubleNode = (IIOMetadataNode) tiffField.getFirstChild();
        final NodeList children = doubleNode.getElementsByTagName(TIFF_DOUBLE_TAG);

        final double[] values = new double[children.getLength()];

        for (int num = 0; num < children.getLength(); num++)
        {
            final Node child = children.item(num);
            values[num] = Double.parseDouble(getValueAttribute(child));
        }
        return values;
    }

    /**
     * An index past the last value gives a null item and then an exception in getValueAttribute.
     */
    private double getTiffDouble(final IIOMetadataNode tiffField, final int index)
    {
        final IIOMetadataNode doubleNode = (IIOMetadataNode) tiffField.getFirstChild();
        final NodeList children = doubleNode.getElementsByTagName(TIFF_DOUBLE_TAG);

        final Node child = children.item(index);

        return Double.parseDouble(getValueAttribute(child));
    }

    /**
     * Only the first TIFFAscii element is read; a container with none throws.
     */
    private String getTiffAscii(final IIOMetadataNode tiffField)
    {
        final IIOMetadataNode asciiNode = (IIOMetadataNode) tiffField.getFirstChild();
        final NodeList children = asciiNode.getElementsByTagName(TIFF_ASCII_TAG);

        final Node child = children.item(0);
        return getValueAttribute(child);
    }

    /**
     * Returns every ASCII value in document order; getTIFFInkNames trims a trailing blank from
     * this result.
     */
    private String[] getTiffAsciis(final IIOMetadataNode tiffField)
    {
        final IIOMetadataNode asciiNode = (IIOMetadataNode) tiffField.getFirstChild();
        final NodeList children = asciiNode.getElementsByTagName(TIFF_ASCII_TAG);

        final String[] values = new String[children.getLength()];

        for (int number = 0; number < children.getLength(); number++)
        {
            final Node child = children.item(number);
            values[number] = getValueAttribute(child);
        }

        return values;
    }


    private void setTiffAsciis(final IIOMetadataNode tiffField, final String[] values)
    {
        IIOMetadataNode asciisNode;

        // The first child is reused as the container in the same way as in setTiffShorts.
        if (null == (asciisNode = (IIOMetadataNode) tiffField.getFirstChild()))
        {
            asciisNode = new IIOMetadataNode(TIFF_ASCIIS_TAG);
            tiffField.appendChild(asciisNode);
        }
        else
            clearNode(asciisNode); // Delete children.

        // A null values array throws here.
        for (String value : values)
        {
            final IIOMetadataNode newAscii = new IIOMetadataNode(TIFF_ASCII_TAG);
            newAscii.setAttribute(VALUE_ATTR, value);
            asciisNode.appendChild(newAscii);
        }
    }

    /**
     * denom is indexed with num, so it must have at least as many entries.
     */
    private void setTiffRationals(final IIOMetadataNode tiffField, final int[] num, final int[] denom)
    {
        IIOMetadataNode rationalsNode;

        if (null == (rationalsNode = (IIOMetadataNode) tiffField.getFirstChild()))
        {
            rationalsNode = new IIOMetadataNode(TIFF_RATIONALS_TAG);
            tiffField.appendChild(rationalsNode);
        }
        else
            clearNode(rationalsNode); // Delete children.

        for (int i = 0; i < num.length; i++)
        {
            // Each pair is stored as text, so 300 and 1 give "300/1", the form getRationalsTag
            // splits back apart.
            final String value = num[i] +"/" + denom[i];
            final IIOMetadataNode newRational = new IIOMetadataNode(TIFF_RATIONAL_TAG);
            newRational.setAttribute(VALUE_ATTR, value);
            rationalsNode.appendChild(newRational);
        }
    }
}
