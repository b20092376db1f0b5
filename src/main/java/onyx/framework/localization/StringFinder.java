package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

//===========================================================================
/**
 * Finds string keys in the XML string resource files and searches through the
 * source tree for references to each key, in order to verify that it is not
 * undefined in the code.
 */
public class StringFinder 
{
  //-------------------------------------------------------------------------
  /**
   * Supports running this application from the command line with no required 
   * input parameters. No command line arguments should be supplied.
   * 
   * @param args		Command line arguments, should be empty
   */
  public static void main(String[] args) 
  {
    File src = new File("D:/AccurevWorkspaces/dev-7_x/JavaApps/Devices/src/onyx/cutters");
    File res = new File("D:/AccurevWorkspaces/dev-7_x/JavaApps/Devices/localization/res/cutters");
    ArrayList<File> stringFiles = new ArrayList<File>();
    getStringFiles(res, stringFiles);
    int keys = 0;
    int keysNotFound = 0;
    for (File sf : stringFiles)
    {
      System.out.println(sf.toString());
      try 
      {
        Document doc = XMLUtil.loadXML(sf);
        NodeList keyList = XMLUtil.getNodes(doc, "resource/language/res");
        // A file with no res entries adds nothing to either count.
        if (keyList != null && keyList.getLength() > 0)
        {
          for (int i = 0; i < keyList.getLength(); i++)
          {
            String key = XMLUtil.getAttributeValue(keyList.item(i), "@key");
            // Entries without a key attribute are skipped and not counted.
            if (key != null)
            {
              keys++;
              // The key is wrapped in double quotes so only a string literal matches; for key abc
              // the search text is "abc" with its quotes, not abc inside another identifier.
              String keyLiteral = "\"" + key + "\"";
              // Every key rescans the whole source tree, so the cost is keys times source files.
              if (!findInFile(src, keyLiteral))
              {
                keysNotFound++;
                System.out.println("    " + keyLiteral + " not found");
              }
            }
          }
        }
      } 
      catch (XMLParsingException e)
      {
        e.printStackTrace();
      }
    }
    
    System.out.println("-------------------------------------------------------------------------");
    // Summary line; for example, 3 keys not found out of a total of 120 keys.
    System.out.println(Integer.toString(keysNotFound) + " keys not found out of a total of " + Integer.toString(keys) + " keys");
  }

  //-------------------------------------------------------------------------
  // Recursively finds files below directory that end in "strings.xml". Those
  // files will be parsed and then searched in source code for IDs.
  //
  public static void getStringFiles(File directory, ArrayList<File> stringFiles)
  {
    // Directories are walked depth first, so files are collected in listing order.
    if (directory.isDirectory())
    {
      File[] children = directory.listFiles();
      for (File f : children == null ? new File[0] : children)
        getStringFiles(f, stringFiles);
    }
    else if (directory.isFile() && directory.getName().endsWith("strings.xml"))
    {
      stringFiles.add(directory);
    }
  }

  //-------------------------------------------------------------------------
  // Searches .java files beneath File for the String s. Returns true as soon
  // as any line of a .java file contains it.
  //
  public static boolean findInFile(File directory, String s)
  {
    if (!directory.exists())
      return false;
    // Only .java files are read; any other file counts as not containing the text.
    if (directory.isFile() && directory.getName().endsWith(".java"))
    {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(directory));
      } catch (IOException e1) {
      }
      while (true)
      {
        String line = null;
        try {
          line = br.readLine();
        } catch (IOException e) {
          break;
        }
        if (line == null)
          break;
        // The match is a plain substring test on one line, so text split across lines is never
        // found.
        if (line.indexOf(s) != -1)
        {
          // The reader is closed before the early return so a hit does not leave the file open.
          try {
            br.close();
          } catch (IOException e) {
          }
          return true;
        }
      }
      try {
        br.close();
      } catch (IOException e) {
      }
      return false;
    }
    else if (directory.isDirectory())
    {
      // The search stops at the first file that matches and reads no further files.
      File[] children = directory.listFiles();
      for (File f : children == null ? new File[0] : children)
      {
        if (findInFile(f, s))
          return true;
      }
    }
    return false;
  }
} // End class StringFinder
