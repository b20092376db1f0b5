/*
 * Lazily creates one shared instance. On construction it makes sure a customps folder exists under
 * the application home directory and loads a map from printer name to a list of custom PageSize
 * objects from pagesizes.xml there. add and remove rewrite the whole map to that file, while edit
 * rewrites it only when the list holds the given size. newPageSize shows the entry dialog and, if
 * it was confirmed, adds its result under the given printer. Read failures leave an empty map, and
 * write I/O failures are only printed.
 */
package onyx.preflight.job;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.printer.PageSize;

/**
 * This class implements a singleton that is used to host custom page size information.
 *
 * The CustomPageSizeManager keeps the custom page sizes per printer name and
 * loads and saves them as XML in the application's home directory.
 *
 * The CustomPageSizeManager is also responsible for the interaction with the
 * CustomPageSizeDialog which is the dialog used for creating new pages.
 */
@LanguageResourceKey("preflight/job")
public class CustomPageSizeManager {
    /**
     * Prefix built from a resource string plus a space; CustomPageSizeDialog strips it for editing
     * and adds it back when building a PageSize.
     */
    public final static String CUSTOM_NAME = getString("custom_page_size_colon") + " ";

    private static CustomPageSizeManager instance;

    private HashMap<String, ArrayList<PageSize>> pageSizeMap;
    private static File fileRoot;
    private static XStream xstream;

    /**
     * Creates the instance on the first call, so the folder check and file loading run only then.
     */
    public static CustomPageSizeManager getInstance()
    {
        if (instance == null)
            instance = new CustomPageSizeManager();

        return instance;
    }

    private CustomPageSizeManager() {
        // fileRoot and xstream are static but assigned here, and both must be set before
        // loadPageSizes reads them.
        fileRoot = new File (OnyxApp.getProperty("app_home_dir") + "/customps/");

        if (!fileRoot.exists())
            fileRoot.mkdir();

        xstream = new XStream();
        loadPageSizes();
    }

    public ArrayList<PageSize> getPageSizes(String printerName) {
        // Returns null, not an empty list, for a printer that has no custom sizes yet.
        return pageSizeMap.get(printerName);
    }

    public void addPageSize(String printerName, PageSize pageSize) {
        ArrayList<PageSize> customPageList = getPageSizes(printerName);

        if (customPageList == null) {
            customPageList = new ArrayList<PageSize>();
            pageSizeMap.put(printerName, customPageList);
        }

        customPageList.add(pageSize);
        savePageSizes();
    }

    public void removePageSize(String printerName, PageSize pageSize) {
        ArrayList<PageSize> customPageList = getPageSizes(printerName);

        if (customPageList != null)
            customPageList.remove(pageSize);

        // Saves even when the printer had no list or the size was not in it.
        savePageSizes();
    }

    public void editPageSize(String printerName, PageSize pageSize) {
        ArrayList<PageSize> customPageList = getPageSizes(printerName);

        // Saves only when the list contains a PageSize equal to the argument, which suits a caller
        // that has already changed a size held in the list; the printer must already have a list.
        if (customPageList.contains(pageSize)) {
            savePageSizes();
        }
    }

    public PageSize newPageSize(JComponent owner, String printerName) {
        PageSize pageSize = null;

        CustomPageSizeDialog pageSizeDialog = new CustomPageSizeDialog(owner);
        pageSizeDialog.setVisible(true);

        if (pageSizeDialog.okPressed()) {
            pageSize = pageSizeDialog.getPageSize();
            addPageSize(printerName, pageSizeDialog.getPageSize());
            savePageSizes();
        }

        return pageSize;
    }

    private void savePageSizes() {
        File file = new File(fileRoot + "/pagesizes.xml");

        try {
            OutputStreamWriter wr = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // The XML declaration is written by hand before XStream serialises the whole map,
            // replacing the file's earlier contents.
            wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
            xstream.toXML(pageSizeMap, wr);
            wr.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadPageSizes() {
        File file = new File(fileRoot + "/pagesizes.xml");

        if (file.exists()) {

            try {
                InputStreamReader wr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                pageSizeMap = (HashMap<String, ArrayList<PageSize>>) xstream.fromXML(wr);
                wr.close();
            } catch (FileNotFoundException e) {
                ErrorLog.getInstance().logError("Error during preset loading.");
            } catch (IOException | XStreamException e) {
                ErrorLog.getInstance().logError("Error during preset loading.");
            }

        }
        // A missing, unreadable or malformed file leaves pageSizeMap null here, so an empty map is
        // created and later saves start from it.
        if (pageSizeMap == null)
            pageSizeMap = new HashMap<String, ArrayList<PageSize>>();
    }

    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(CustomPageSizeManager.class, key);
    }
}
