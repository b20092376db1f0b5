/*
 * Converts PrinterSettings to and from an XML element holding five text child nodes: printer,
 * mediagroup, media, mode and pagesize. The constructor makes sure the SystemRepository singleton
 * exists, initializing it from the repository_dir property if needed, and keeps it in a static
 * field shared by every instance. marshal writes each setting as a name, while unmarshal turns the
 * names back into objects through a chain of repositories, where each lookup depends on the one
 * before. The children therefore have to arrive in the order printer, mediagroup, media, mode,
 * with pagesize needing only a resolved media.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import onyx.core.printer.PrinterSettings;
import onyx.framework.ui.OnyxApp;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.repository.MediaGroupRepository;
import onyx.repository.MediaRepository;
import onyx.repository.ModeRepository;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

/**
 * this class converts between the printer settings and the serialized XML
 * representation of them.
 */
public class PrinterSettingsConverter implements Converter {

    /**
     * Each constructor call overwrites this field with the current singleton; unmarshal returns
     * null while it is still unset.
     */
    private static SystemRepository systemRepository;

    public PrinterSettingsConverter() {
        // The repository is initialized only when no singleton exists yet; otherwise the existing
        // one is reused as is.
        if (SystemRepository.getInstance() == null) {
            String pathToRepository = OnyxApp.getProperty("repository_dir");
            URI externalPageObjectsURI = null;
            try {
                // The URI is built from fixed parts; if construction throws, the exception is
                // swallowed and null is passed to initialize.
                externalPageObjectsURI = new URI("http", "localhost", "/");
            } catch (URISyntaxException e) {
            }
            SystemRepository.initialize(new File(pathToRepository),
                    externalPageObjectsURI, null);
        }
        systemRepository = SystemRepository.getInstance();


    }

    /**
     * this method indicates whether this converter can convert objects of the
     * specified class
     * 
     * @param t
     *            the class to be converted
     * @return whether the class can be converted
     */
    public boolean canConvert(Class t) {
        // Only an exact class match is accepted, so subclasses of PrinterSettings are not handled
        // by this converter.
        return t.equals(PrinterSettings.class);
    }

    /**
     * this method converts the object passed into the associated serialized
     * representation
     * 
     * @param o
     *            the object being converted
     * @param writer
     *            the writer being used
     * @param marshallingContext
     *            the context of marshalling
     */
    public void marshal(Object o, HierarchicalStreamWriter writer,
            MarshallingContext marshallingContext) {

        PrinterSettings ps = (PrinterSettings) o;
        // The nodes are written in the same order that unmarshal needs them to resolve, since each
        // later lookup uses the result of an earlier one.
        writer.startNode("printer");
        writer.setValue(ps.getPrinterName());
        writer.endNode();

        writer.startNode("mediagroup");
        // The media group is written by its process name, and unmarshal looks the group up by that
        // same string.
        writer.setValue(ps.getMediaGroup().getProcessName());
        writer.endNode();

        writer.startNode("media");
        writer.setValue(ps.getMediaName());
        writer.endNode();

        writer.startNode("mode");
        writer.setValue(ps.getModeName());
        writer.endNode();

        writer.startNode("pagesize");
        writer.setValue(ps.getPageSizeName());
        writer.endNode();
    }

    /**
     * this method unmarshalls the hierarchical stream from this serialized
     * representation to an object
     * 
     * @param hierarchicalStreamReader
     *            the reader to convert from
     * @param unmarshallingContext
     *            the context
     * @return the unmarshalled Object
     */
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader,
            UnmarshallingContext unmarshallingContext) {
        String nodeName;

        // With no repository, the method returns null rather than an empty PrinterSettings.
        if (systemRepository == null) {
            return null;
        }

        PrinterSettings ps = new PrinterSettings();
        IPrinter p = null;
        PrinterRepository pr = null;
        IMediaGroup mg = null;
        MediaGroupRepository mgr = null;
        IMedia m = null;
        MediaRepository mr = null;
        IMode mode = null;
        PageSize pageSize = null;

        // Node names are compared ignoring case, so the "mediagroup" node written by marshal
        // matches the "mediaGroup" check here; any other node name is skipped.
        while (hierarchicalStreamReader.hasMoreChildren()) {
            hierarchicalStreamReader.moveDown();

            if ((nodeName = hierarchicalStreamReader.getNodeName())
                    .compareToIgnoreCase("printer") == 0) {
                // The repository lookup yields a repository, and createPrinter builds the printer
                // from it; if the name is unknown, p stays null and every later lookup is skipped.
                if ((pr = systemRepository.getPrinter(
                        hierarchicalStreamReader.getValue())) != null) {
                    p = pr.createPrinter();
                }
            } else if (nodeName.compareToIgnoreCase("mediaGroup") == 0) {
                // The group is resolved through the printer's repository, so a mediagroup node
                // that comes before the printer node, or one whose printer failed to resolve, is
                // ignored.
                if (p != null && pr != null) {
                    if ((mgr = pr
                            .getMediaGroup(
                                    hierarchicalStreamReader.getValue())) != null) {
                        mg = mgr.createMediaGroup(p);
                    }
                }
            } else if (nodeName.compareToIgnoreCase("media") == 0) {
                if (mg != null && mgr != null) {
                    if ((mr = mgr
                            .getMedia(
                                    hierarchicalStreamReader.getValue())) != null) {
                        m = mr.createMedia(mg);
                        m.getPageSizes();
                    }
                }
            } else if (nodeName.compareToIgnoreCase("mode") == 0) {
                // A mode needs both the media object and its repository from the media node.
                if (m != null && mr != null) {
                    ModeRepository modeRepo = 
                        mr.getMode(hierarchicalStreamReader.getValue());
                    if (modeRepo != null) {
                        mode = modeRepo.createMode(m);
                    }
                }
            } else if (nodeName.compareToIgnoreCase("pageSize") == 0) {
                // The page size is looked up by name on the media object itself, so no repository
                // is needed here.
                if (m != null) {
                    pageSize = m.getPageSizeFromName(hierarchicalStreamReader
                            .getValue());
                }
            }
            // Every moveDown needs a matching moveUp, including for skipped nodes, so the reader
            // is back at the parent before hasMoreChildren runs again.
            hierarchicalStreamReader.moveUp();
        }
        // Only the parts that resolved are set. For example, an unknown printer name leaves all
        // five parts unset, and a settings object with its default values is returned.
        if (p != null) {
            ps.setPrinter(p);
        }
        if (mg != null) {
            ps.setMediaGroup(mg);
        }
        if (m != null) {
            ps.setMedia(m);
        }
        if (mode != null) {
            ps.setMode(mode);
        }
        if (pageSize != null) {
            ps.setPageSize(pageSize);
        }
        return ps;
    }

}
