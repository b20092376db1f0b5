/*
 * Builds, saves and reloads ZCCmatch.xml, which maps each printer's media, grouped by media group,
 * to a ZCC match name. The file sits in a fixed Settings/CutServerAppData folder and is written as
 * hand-built UTF-8 XML with escaped attribute values. loadMediaMatch reads the file; when reading
 * yields null, it first writes a default file from the printer repositories and reads that. It
 * then passes the result through mergeMediaMatches. Merging builds a fresh linked tree of
 * ZCCPrinterInfo, ZCCMediaGroupInfo and ZCCMediaInfo nodes from the repositories and copies saved
 * match names by printer, group and media name, so entries no longer in the repositories drop out.
 * The second writeMatch saves such a tree back to the file.
 */
package onyx.cutters.languages.zcc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Collection;

import onyx.framework.utils.ErrorLog;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.repository.PrinterRepository;

/**
 * Writes out and reads in the ZCC media match file.
 */
public class MediaMatchZCCUtils {

    /**
     * Resolves to a Settings folder beside the working directory; for example, a working directory
     * of /opt/app/bin gives /opt/app/bin/../Settings.
     */
    private final static String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator +  ".." + File.separator + "Settings";
    private final static String APP_DATA_STORE  = "CutServerAppData";

    /**
     * Writes a default match file straight from the repositories, and every listed media gets the
     * literal Match value ".xml". Returns true on success, and logs and returns false when opening
     * or writing fails.
     */
    public boolean writeMatch(String modepath, Collection<PrinterRepository> printers)
    {
        try
        {
            File aFile;
            File fileDirectory = new File(ROOT_DATA_STORE, APP_DATA_STORE);
            aFile = new File(fileDirectory, "ZCCmatch.xml");
            // createNewFile does nothing if the file already exists, and the FileOutputStream
            // below truncates it, so old content never survives a successful write. If the folder
            // is missing, createNewFile throws an IOException and the method returns false.
            aFile.createNewFile();

            FileOutputStream aFileOutputStream = new FileOutputStream(aFile);
            BufferedOutputStream bs = new BufferedOutputStream(aFileOutputStream);

            OutputStreamWriter out = new OutputStreamWriter(bs,"UTF-8");

            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0");
            out.write( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            String ext = ".xml";
            out.write( "<MediaMatch>\n");

            for(PrinterRepository printerRepo : printers)
            {
                // A new printer object is created from each repository to read its name and media
                // groups.
                IPrinter printer = printerRepo.createPrinter();
                String name = printer.getName();

                out.write(getIndentString(1));
                out.write( "<Printer Name=\"" + sanitizeXMLString(name) + "\">\n");
                for(IMediaGroup mg : printer.getMediaGroups())
                {
                    // Groups with no media are left out entirely. A group whose media all lack
                    // modes still gets an empty Mediagroup element. mergeMediaMatches uses the
                    // same filters, so its tree has the same shape as this file.
                    if(!mg.getAllMedias().isEmpty())
                    {
                        out.write(getIndentString(2));
                        String mgName = mg.getName();
                        // Keeps only the text between the first '<' and the first '>'; for
                        // example, "Roll <Vinyl>" becomes "Vinyl". mergeMediaMatches applies the
                        // same rule, so group-name lookups agree with the file.
                        if (mgName.contains("<"))
                        {
                            mgName = mgName.substring(mgName.indexOf('<')+1, mgName.indexOf('>'));
                        }
                        out.write( "<Mediagroup Name=\"" + sanitizeXMLString(mgName) + "\">\n");
                        // Media
                        for(IMedia m : mg.getAllMedias())
                        {
                            // Only media with at least one mode are listed.
                            if(!m.getAllModes().isEmpty())
                            {
                               out.write(getIndentString(3));
                                out.write( "<Media Name=\"" + sanitizeXMLString(m.getName()) + "\" Match=\"" + ext + "\"/>\n");
                            }
                        }
                        out.write(getIndentString(2));
                        out.write( "</Mediagroup>\n");
                    }
                }
                out.write(getIndentString(1));
                out.write( "</Printer>\n");
            }
            out.write( "</MediaMatch>\n");

            // Closing the streams writes the contents of the buffer to disk.
            out.close();
            bs.close();
            aFileOutputStream.close();
        }
        catch (FileNotFoundException e) {
            ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
            return false;
        }
        catch (UnsupportedEncodingException e) {
            ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
            return false;
        }
        catch (IOException e) {
            ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
            return false;
        }
        return true;
    }

    /**
     * Writes a match tree back over ZCCmatch.xml. Printer, group and media names and the Match
     * value are all escaped.
     */
    public boolean writeMatch(ZCCMediaMatch match)
    {
        try
        {
            File aFile;
            File fileDirectory = new File(ROOT_DATA_STORE, APP_DATA_STORE);

            aFile = new File(fileDirectory, "ZCCmatch.xml");

            aFile.createNewFile();

            FileOutputStream aFileOutputStream = new FileOutputStream(aFile);
            BufferedOutputStream bs = new BufferedOutputStream(aFileOutputStream);

            OutputStreamWriter out = new OutputStreamWriter(bs,"UTF-8");

            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0");
            out.write( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            out.write( "<MediaMatch>\n");

            // Walks each singly linked list through its next fields, starting from the head
            // fields. The current* cursor fields are not consulted, so any tree built by
            // mergeMediaMatches can be written as is.
            for (ZCCPrinterInfo printer = match.printer; printer != null; printer = printer.next)
            {
                out.write( getIndentString(1));
                out.write( "<Printer Name=\"" + sanitizeXMLString(printer.printerName) + "\">\n");
                for(ZCCMediaGroupInfo mediaGroup = printer.MediaGroup; mediaGroup != null; mediaGroup = mediaGroup.next)
                {
                   out.write( getIndentString(2));
                   // Group names are written exactly as stored in the tree, without the '<'...'>'
                   // extraction done when building from repositories.
                   out.write( "<Mediagroup Name=\"" + sanitizeXMLString(mediaGroup.mediaGroupName) + "\">\n");
                 for(ZCCMediaInfo media = mediaGroup.Media; media != null; media = media.next)
                 {
                     out.write( getIndentString(3));
                     out.write( "<Media Name=\"" + sanitizeXMLString(media.mediaName) + "\" Match=\"" + sanitizeXMLString(media.ZCCModeName) + "\"/>\n");
                 }
                 out.write( getIndentString(2));
                 out.write( "</Mediagroup>\n");
                }
                out.write( getIndentString(1));
                out.write( "</Printer>\n");
            }
            out.write( "</MediaMatch>\n");

            // Closing the streams writes the contents of the buffer to disk.
            out.close();
            bs.close();
            aFileOutputStream.close();

        }
        catch (FileNotFoundException e) {
            ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Could not find the file specified.");
            return false;
        }
        catch (UnsupportedEncodingException e) {
            ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": Unsupported Encoding Error.");
            return false;
        }
        catch (IOException e) {
            ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
            return false;
        }
        return true;

    }

    /**
     * Returns one tab per level; for example, 3 gives three tabs, and zero or a negative level
     * gives an empty string.
     */
    private static String getIndentString(int level)
    {
        StringBuffer buf = new StringBuffer("");

        for (int i=0; i<level; i++)
        {
            buf.append('\t');
        }

        return buf.toString();
    }

    /**
     * Returns the saved matches restricted to what the repositories hold now. If the reread after
     * writing defaults also yields null, merging still builds the full tree and every media gets
     * "{undefined}".
     */
    public ZCCMediaMatch loadMediaMatch(String modepath, Collection<PrinterRepository> printers)
   {
        ZCCMediaMatch match = readMediaMatch();
        if (match == null)
        {
            writeMatch(modepath, printers);
            match = readMediaMatch();
        }

        // Matches only those that are in the repository
        match = mergeMediaMatches(match, modepath, printers);
        return match;
    }

    /**
     * Rebuilds the tree in repository order with the same filters as the first writeMatch: one
     * printer node per repository, one group node per group that has media, and one media node per
     * media that has modes. Each media's ZCCModeName is looked up in match by printer, group and
     * media name, so saved choices survive and stale entries disappear. A null match is accepted.
     */
    public ZCCMediaMatch mergeMediaMatches(ZCCMediaMatch match, String modepath, Collection<PrinterRepository> printers)
    {
        ZCCMediaMatch matchUpdated = new ZCCMediaMatch();

        for(PrinterRepository printerRepo: printers)
        {
            IPrinter printer = printerRepo.createPrinter();
            String printerName = printer.getName();

            // The current* fields act as tail pointers. The first node becomes the list head, and
            // each later node is appended after the tail, which keeps repository order without
            // rescanning the list.
            if (matchUpdated.printer == null)
            {
                matchUpdated.printer = new ZCCPrinterInfo();
                matchUpdated.currentPrinter = matchUpdated.printer;
            }
            else
            {
                matchUpdated.currentPrinter.next = new ZCCPrinterInfo();
                matchUpdated.currentPrinter = matchUpdated.currentPrinter.next;
            }

            matchUpdated.currentPrinter.printerName = printerName;

            for (IMediaGroup mg : printer.getMediaGroups())
            {
                if(!mg.getAllMedias().isEmpty())
                {
                     String mediaGroupName = mg.getName();
                	 if (mediaGroupName.contains("<"))
                     {
                    	 mediaGroupName = mediaGroupName.substring(mediaGroupName.indexOf('<')+1, mediaGroupName.indexOf('>'));
                     }

                    // A new printer node starts with a null group cursor, so its first qualifying
                    // group becomes the head.
                    if (matchUpdated.currentPrinter.currentMediaGroup == null)
                    {
                        matchUpdated.currentPrinter.MediaGroup = new ZCCMediaGroupInfo();
                        matchUpdated.currentPrinter.currentMediaGroup = matchUpdated.currentPrinter.MediaGroup;
                    }
                    else
                    {
                        matchUpdated.currentPrinter.currentMediaGroup.next = new ZCCMediaGroupInfo();
                        matchUpdated.currentPrinter.currentMediaGroup = matchUpdated.currentPrinter.currentMediaGroup.next;
                    }

                    matchUpdated.currentPrinter.currentMediaGroup.mediaGroupName = mediaGroupName;

                    // Media
                    for(IMedia m : mg.getAllMedias())
                    {
                        if(!m.getAllModes().isEmpty())
                        {
                            String mediaName = m.getName();
                            // A new group node starts with a null media cursor, so its first media
                            // with modes becomes the head.
                            if (matchUpdated.currentPrinter.currentMediaGroup.currentMedia == null)
                            {
                                matchUpdated.currentPrinter.currentMediaGroup.Media = new ZCCMediaInfo();
                                matchUpdated.currentPrinter.currentMediaGroup.currentMedia = matchUpdated.currentPrinter.currentMediaGroup.Media;
                            }
                            else
                            {
                                matchUpdated.currentPrinter.currentMediaGroup.currentMedia.next = new ZCCMediaInfo();
                                matchUpdated.currentPrinter.currentMediaGroup.currentMedia = matchUpdated.currentPrinter.currentMediaGroup.currentMedia.next;
                            }
                            matchUpdated.currentPrinter.currentMediaGroup.currentMedia.mediaName = mediaName;
                            // The lookup uses the extracted group name, the same form written to
                            // the file.
                            matchUpdated.currentPrinter.currentMediaGroup.currentMedia.ZCCModeName = getZCCMatchName(match, printerName, mediaGroupName, mediaName);
                        }
                    }

                }
            }
        }
        return matchUpdated;
    }

    /**
     * Finds the printer by exact name, then the group, then the media, and returns that media's
     * ZCCModeName. If match is null or any level finds no node, it returns "{undefined}".
     * zccFullName enters as the media name and is reused for the result. With duplicate names, the
     * first node in each list wins.
     */
    private String getZCCMatchName(ZCCMediaMatch match, String name, String matchName, String zccFullName)
    {
        ZCCPrinterInfo printer;
        // The empty loop bodies only advance until the name matches or the list ends.
        for (printer = (match != null) ? match.printer : null; (printer != null) && (!name.equals(printer.printerName)); printer = printer.next)
        {
            ;
        }

        if (printer != null)
        {
            ZCCMediaGroupInfo mediaGroup;
            for (mediaGroup = printer.MediaGroup; (mediaGroup != null) && (!matchName.equals(mediaGroup.mediaGroupName)); mediaGroup = mediaGroup.next)
            {
                ;
            }

            if (mediaGroup != null)
            {
                ZCCMediaInfo media;
                for (media = mediaGroup.Media; (media != null) && (!zccFullName.equals(media.mediaName)); media = media.next)
                {
                    ;
                }
                if (media != null)
                {
                    zccFullName = media.ZCCModeName;
                }
                else
                {
                    zccFullName =  "{undefined}";
                }
            }
            else
            {
                zccFullName =  "{undefined}";
            }
        }
        else
        {
            zccFullName =  "{undefined}";
        }

        return zccFullName;
    }

    /**
     * The path is joined with the platform separator, like the File-based path in writeMatch.
     */
    public ZCCMediaMatch readMediaMatch()
    {
        // The parser is given a null argument, and its result is returned unchanged;
        // loadMediaMatch treats a null result as no usable file.
        String dataFilePath = new String(ROOT_DATA_STORE + File.separator + APP_DATA_STORE + File.separator + "ZCCmatch.xml");

        MediaMatchZCCParserNew gameDataParser = new MediaMatchZCCParserNew(null);
        ZCCMediaMatch match = gameDataParser.parse(dataFilePath);

        return match;
    }

    public static void main(String[] args)
    {
    }

    /**
     * Prints a completion message and ends the whole JVM with status 0, so nothing after the call
     * runs.
     */
    public static void done()
    {
        System.out.println("CutComplete!");
        System.exit(0);
    }

    /* escapes XML special characters and characters 161-255 as character entities */
    public static String sanitizeXMLString(String text)
    {
       if (text == null)
       {
           return text;
       }

       // '&' is replaced first so that the ampersands of entities added afterwards are not escaped
       // again; for example, "a<b" becomes "a&lt;b", not "a&amp;lt;b". The contains check only
       // skips work, since the replacements alone give the same result.
       if (text.contains("&") || text.contains("'") || text.contains("\"") || text.contains(">") || text.contains("<"))
       {
          text = text.replace("&", "&amp;");
          text = text.replace("'", "&apos;");
          text = text.replace("\"", "&quot;");
          text = text.replace(">", "&gt;");
          text = text.replace("<", "&lt;");
      }


      // For example, é (233) becomes "&#233;". Characters from 128 to 160 and above 255 are left
      // unchanged.
      for(int i=161; i<256; i++)
      {
          // This pass runs after the markup escaping, so the "&#...;" entities it adds are never
          // turned into "&amp;#...;".
          String chkCh = (char)i + "";

          if(text.contains(chkCh))
          {
              text = text.replace(chkCh, "&#" + i + ";");
          }
      }
      return text;
    }



}
