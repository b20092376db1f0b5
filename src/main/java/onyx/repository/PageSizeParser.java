package onyx.repository;

import java.awt.Dimension;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;
import onyx.printer.PageSize;
import onyx.printer.PageSize.PageAccess;
import onyx.printer.PageType;

/**
 * Takes PageSizes in the form of a NamedNode and outputs a PageSize or Name used as default PageSize.
 * Also able to input a PageSize and name outputing a NamedNode.
 */
public abstract class PageSizeParser
{
  public static final String TAG_ACCESS = "access";
  public static final String TAG_BOTTOM = "bottom";
  public static final String TAG_HEIGHT = "height";
  public static final String TAG_LEFT = "left";
  public static final String TAG_RIGHT = "right";
  public static final String TAG_TOP = "top";
  public static final String TAG_TYPE = "type";
  public static final String TAG_WIDTH = "width";
  public static final String TAG_VALUE = "value";

  /**
   * Takes a NamedNode representing a page size, containing all the necessary information.
   * @param node A NamedNode representing a page size.
   * @return A PageSize containing the information form NamedNode, or null if the node has no attributes
   */
  public static PageSize load(NamedNode node)
  {	
    Map attributes = node.getAttributes();
    String type;
    String access;
    String left, top, right, bottom;
    String paperWidth, paperHeight;
    PageType pageType;
    PageAccess pageAccess;
    String name;
    int autoNumber = 0; // Number following "auto" in the access value
    Matcher m;
    // The whole access value must be non-digits followed by trailing digits. "auto3" gives 3,
    // while "auto" or "auto3x" leave the number at 0.
    String pattern = "\\D*(\\d+)";

    if(attributes != null)
    {
	  name = node.getName();
      paperWidth = (String) attributes.get(TAG_WIDTH);
      paperHeight = (String) attributes.get(TAG_HEIGHT);
      access = (String) attributes.get(TAG_ACCESS);
      type = (String) attributes.get(TAG_TYPE);
      left = (String) attributes.get(TAG_LEFT);
      top = (String) attributes.get(TAG_TOP);
      right = (String) attributes.get(TAG_RIGHT);
      bottom = (String) attributes.get(TAG_BOTTOM);

      // Default to ROLL
      pageType = PageType.ROLL;
      // The type is compared case-insensitively with the enum's text. A missing or unrecognised
      // type stays ROLL.
      if(type != null && type.compareToIgnoreCase(PageType.SHEET.toString()) == 0)
      {
        pageType = PageType.SHEET;
      } else
      if(type != null && type.compareToIgnoreCase(PageType.INFINITE_ROLL.toString()) == 0) {
        pageType = PageType.INFINITE_ROLL;
      }

      // Default to CUSTOM
      pageAccess = PageAccess.CUSTOM;
      if(access != null)
      {
        // Anything that is neither "FIXED" nor starts with "auto" stays CUSTOM.
        if (access.compareToIgnoreCase("FIXED") == 0)
        {
          pageAccess = PageAccess.FIXED;
        }
        else if (access.toLowerCase().startsWith("auto"))
        {
          pageAccess = PageAccess.AUTO;
          m = Pattern.compile(pattern).matcher(access);
          if (m.matches() && m.groupCount() > 0 && m.group(1) != null)
          {
            // A digit run beyond int range throws NumberFormatException here.
            autoNumber = Integer.valueOf(m.group(1));
          }
        }
      }

      return new PageSize(name, paperWidth, paperHeight, -1, pageType, pageAccess, autoNumber, left, top, right, bottom);
    }
    return null;
  }

  /**
   * Loads the name of the default page size setup.
   * It should be noted that this default name is not the name of a PageSize.
   * @param node NamedNode containing the information on the default page size.
   * @return the value attribute of the node, or an empty string if the node has no attributes
   */
  public static String loadDefaultName(NamedNode node)
  {
    Map attributes = node.getAttributes();
    String name = "";

    if (attributes != null)
      name = (String) attributes.get(TAG_VALUE);

    return name;
  }

  /**
   * Saves a PageSize object as a new child NamedNode of the given node.
   * As a NamedNode is passed in as a parameter the same NamedNode can be used repeatedly to load
   * in as any PageSize objects here.
   * @param pageSize A PageSize object represents the page size setup.
   * @param node A NamedNode that is the parent of the NamedNode created here.
   */
  public static void save(PageSize pageSize, NamedNode node)
  {
    if(pageSize == null || node == null)
    {
      return;
    }

    NamedNode sz = node.createNamedNode(pageSize.getName());
    // For AUTO the number is appended straight after the access text, in the form the load pattern
    // reads back.
    String access = pageSize.getAccess().toString();
    if(pageSize.getAccess() == PageAccess.AUTO)
    {
      access += Integer.toString(pageSize.getAutoNumber());
    }
    sz.setAttribute(TAG_ACCESS, access);
    Dimension paperRect = pageSize.getPaperSize();
    String realPageWidth, realPageLength, realLeft, realTop, realRight, realBottom;

    // The original text, with its own units, is preferred. Only when it is missing is the
    // millimetre size converted to inches and suffixed " in".
    realPageWidth = pageSize.getRealWidth();
    if(realPageWidth != null && realPageWidth.length() > 0)
    {
      sz.setAttribute(TAG_WIDTH, realPageWidth);
    }
    else
    {
      sz.setAttribute(TAG_WIDTH, DefaultParser.standardizeFloat(String.valueOf(UnitConvert.mm2inches(paperRect.width))) + " in");
    }

    realPageLength = pageSize.getRealHeight();
    if(realPageLength != null && realPageLength.length() > 0)
    {
      sz.setAttribute(TAG_HEIGHT, realPageLength);
    }
    else
    {
      sz.setAttribute(TAG_HEIGHT, DefaultParser.standardizeFloat(String.valueOf(UnitConvert.mm2inches(paperRect.height))) + " in");
    }

    sz.setAttribute(TAG_TYPE, pageSize.getType().toString());

    // Zero boundaries are not written, so on load their attributes come back as null.
    if(pageSize.getLeftInkBoundary() != 0)
    {
      realLeft = pageSize.getRealLeftInkBoundary();
      if(realLeft != null && realLeft.length() != 0)
      {
        sz.setAttribute(TAG_LEFT, realLeft);
      }
      else
      {
        sz.setAttribute(TAG_LEFT, DefaultParser.standardizeFloat(String.valueOf(UnitConvert.mm2inches(pageSize.getLeftInkBoundary()))) + " in");
      }
    }
    if(pageSize.getTopInkBoundary() != 0)
    {
      realTop = pageSize.getRealTopInkBoundary();
      if(realTop != null && realTop.length() != 0)
      {
        sz.setAttribute(TAG_TOP, realTop);
      }
      else
      {
        sz.setAttribute(TAG_TOP, DefaultParser.standardizeFloat(String.valueOf(UnitConvert.mm2inches(pageSize.getTopInkBoundary()))) + " in");
      }
    }
    if(pageSize.getRightInkBoundary() != 0)
    {
      realRight = pageSize.getRealRightInkBoundary();
      if(realRight != null && realRight.length() != 0)
      {
        sz.setAttribute(TAG_RIGHT, realRight);
      }
      else
      {
        sz.setAttribute(TAG_RIGHT, DefaultParser.standardizeFloat(String.valueOf(UnitConvert.mm2inches(pageSize.getRightInkBoundary()))) + " in");
      }
    }
    if(pageSize.getBottomInkBoundary() != 0)
    {
      realBottom = pageSize.getRealBottomInkBoundary();
      if(realBottom != null && realBottom.length() > 0)
      {
        sz.setAttribute(TAG_BOTTOM, realBottom);
      }
      else
      {
        sz.setAttribute(TAG_BOTTOM, DefaultParser.standardizeFloat(String.valueOf(UnitConvert.mm2inches(pageSize.getBottomInkBoundary()))) + " in");
      }
    }

    // Created sz, link up
    sz.addTo(node);
  }
}
