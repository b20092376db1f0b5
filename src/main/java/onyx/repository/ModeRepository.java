package onyx.repository;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.DropAdjust;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IMode.SupportedOperation;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.ProfileInformation;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.Transition;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Stores information on a Mode folder: its settings file and the mode data (table and swatch
 * files) that lie in it.
 */
public class ModeRepository extends LockingRepository implements RepositoryListener
{
    private FileObject settingsFile;
    private URI media;

    private static final String TAG_MODE = "Mode";
    private static final String TAG_RESOLUTION = "Resolution";
    private static final String TAG_PRINTMODE = "PrintMode";
    private static final String TAG_DOTPATTERN = "DotPattern";
    private static final String TAG_QUALITY = "Quality";
    private static final String TAG_INKRESTRICTIONS = "InkRestrictions";
    private static final String TAG_DROPADJUSTS = "DropAdjusts";
    private static final String TAG_TRANSITIONS = "Transitions";
    private static final String TAG_SCREENSETUP = "ScreenSetup";
    private static final String TAG_PRINTERSETTINGS = "PrinterSettings";
    private static final String TAG_CUSTOMVARDOT = "CustomVardot";
    private static final String TAG_DEFAULTMODEDATA = "DefaultModeData";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_POSITION = "position";
    private static final String ATTR_FILE = "file";
    private static final String ATTR_TYPE = "type";

    /** File in the mode folder holding the profile information and ratings of the mode */
    public static final String PROFILE_INFORMATION_FILE = "ProfileInformation.xml";

    private static final String LINK_EXTENSION = ".Link";
    private static final String SWATCH_SUFFIX = "Swa";

    private ModeRepository(FileObject path, URI media)
    {
        super(path);
        try
        {
            settingsFile = getRoot().resolveFile(DEFAULT_SETTINGS_FILE);
        }
        catch(FileSystemException ex)
        {
            ErrorLog.getInstance().logError("Error while initializing mode: + " + ex.getLocalizedMessage());
        }

        this.media = media;
    }

    /**
     * Creates a new Mode Repository that shares the given FileObject as it's root folder and
     * registers it with the RepositoryMonitor.
     */
    public static ModeRepository create(FileObject path, URI media)
    {
        ModeRepository result = new ModeRepository(path, media);
        RepositoryMonitor.getInstance().addListener(result);
        return result;
    }

    /**
     * Returns a mode's default name (the folder that it is within.)
     */
    public String getName()
    {
        return getRoot().getName().getBaseName();
    }

    /**
     * Returns the local path of the mode folder.
     */
    public String getPath()
    {
        try
        {
            return new File(getRoot().getURL().toURI()).getAbsolutePath();
        }
        catch(Exception ex)
        {
            return getRoot().getName().getPath();
        }
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Creates a mode for the given media and loads it with all data stored in the Mode
     * repository.
     */
    public IMode createMode(IMedia media)
    {
        return createMode(SystemRepository.getInstance().getPrinterFactory(), media);
    }

    /**
     * Creates a mode for the given media and loads it with all data stored in the Mode
     * repository; null when the folder is gone or its settings cannot be read.
     */
    public IMode createMode(IPrinterFactory factory, IMedia media)
    {
        try
        {
            if (!getRoot().exists())
                return null;
        }
        catch (FileSystemException ex)
        {
            return null;
        }

        IMode result = factory.createMode(getName(), media);
        // The repository is set first so that the parsers and saves below find this folder.
        result.setRepository(this);

        if (!load(result))
            return null;

        return result;
    }

    /**
     * Reads the mode data and the settings of the folder into the mode. Returns false when the
     * settings file exists but cannot be read.
     */
    private boolean load(IMode mode)
    {
        NamedNode settings = null;
        try
        {
            if (settingsFile != null && settingsFile.exists() && mode.isSupported(SupportedOperation.SETTINGS))
                settings = getSettings(settingsFile, true);
        }
        catch (InvalidSettingsException ex)
        {
            ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
            return false;
        }
        catch (Exception ex)
        {
            ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
            return false;
        }

        if (mode.isSupported(SupportedOperation.MODE_DATA))
        {
            mode.clearModeData();
            for (IModeData modeData : parseModeData(getRoot(), mode))
                mode.addModeData(modeData);
        }

        if (settings != null)
            loadSettings(mode, settings);

        // The validity marker: a mode is complete unless its folder holds an ".invalid" file.
        try
        {
            FileObject invalid = getRoot().resolveFile(INVALID_FILE_NAME);
            boolean complete = (invalid == null || !invalid.exists());
            if (mode.isComplete() != complete)
            {
                // The repository is detached while the flag is set, so loading writes nothing.
                mode.setRepository(null);
                mode.setComplete(complete);
                mode.setRepository(this);
            }
        }
        catch (FileSystemException ex)
        {
            /* do nothing */
        }

        mode.setProfileInformation(loadProfileInformation(this));
        return true;
    }

    private static void loadSettings(IMode mode, NamedNode settings)
    {
        NamedNode node;
        String value;

        if ((node = settings.getChild(TAG_RESOLUTION)) != null && (value = node.getAttribute(ATTR_VALUE)) != null && value.length() > 0)
            mode.setResolution(new Resolution(value));

        if ((node = settings.getChild(TAG_PRINTMODE)) != null && (value = node.getAttribute(ATTR_VALUE)) != null)
            mode.setPrintModeName(value);

        if ((node = settings.getChild(TAG_DOTPATTERN)) != null && (value = node.getAttribute(ATTR_VALUE)) != null && value.length() > 0)
            mode.setDotPattern(value);

        if ((node = settings.getChild(TAG_QUALITY)) != null && (value = node.getAttribute(ATTR_VALUE)) != null && value.length() > 0)
            mode.setUserQualityAssessment(DefaultParser.parseDouble(value));

        if ((node = settings.getChild(TAG_INKRESTRICTIONS)) != null)
            mode.setInkRestrictions(InkRestrictionParser.load(node));

        if ((node = settings.getChild(TAG_DROPADJUSTS)) != null)
            mode.setDropAdjusts(DropAdjustParser.load(node));

        if ((node = settings.getChild(TAG_TRANSITIONS)) != null)
            mode.setTransitions(TransitionParser.load(node));

        Collection<LevelCurve> curves;
        if ((node = settings.getChild(LevelCurveParser.TAG_LVLCURVES)) != null && (curves = LevelCurveParser.load(node)) != null)
            for (LevelCurve curve : curves)
                mode.addLevelCurve(curve);

        Collection<ResScaleAdjust> adjusts;
        if ((node = settings.getChild(ResScaleAdjustParser.TAG_RESSCALEADJUST)) != null && (adjusts = ResScaleAdjustParser.load(node)) != null)
            for (ResScaleAdjust adjust : adjusts)
                mode.addResScaleAdjust(adjust);

        InkConfig inkConfig;
        if ((node = settings.getChild(InkConfigParser.TAG_INKCFG)) != null && (inkConfig = InkConfigParser.load(node)) != null)
            mode.setInkConfig(inkConfig);

        if ((node = settings.getChild(TAG_SCREENSETUP)) != null && node.getChildCount() > 0)
            mode.setScreenSetup(ScreenSetupParser.load(node.getChildren().iterator().next()));

        if ((node = settings.getChild(TAG_PRINTERSETTINGS)) != null)
            mode.setPrinterSettings(copyNode(node));

        if ((node = settings.getChild(TAG_CUSTOMVARDOT)) != null)
        {
            mode.setCustomVardot(Boolean.parseBoolean(node.getAttribute(ATTR_VALUE)));
            mode.setCustomVardotFile(node.getAttribute(ATTR_FILE));
        }

        // The default mode data of each type, by name.
        if ((node = settings.getChild(TAG_DEFAULTMODEDATA)) != null)
        {
            for (NamedNode defaultNode : node.getChildren())
            {
                String type = defaultNode.getAttribute(ATTR_TYPE);
                for (IModeData modeData : mode.getModeData())
                    if (modeData.getType().getName().equals(type) && modeData.getName().equals(defaultNode.getName()))
                        mode.setDefaultModeData(modeData);
            }
        }
    }

    /**
     * Builds the mode data held in a folder: each table file (and each swatch file whose table is
     * not made yet) of a known colour management type gives one mode data, which is not added to
     * the mode.
     */
    public static Collection<IModeData> parseModeData(FileObject folder, IMode mode)
    {
        Collection<IModeData> result = new ArrayList<IModeData>();
        Set<String> found = new HashSet<String>();
        try
        {
            FileObject[] files;
            if (folder == null || (files = folder.getChildren()) == null)
                return result;

            for (FileObject file : files)
            {
                if (file.getType() != FileType.FILE)
                    continue;

                String fileName = file.getName().getBaseName();
                boolean link = fileName.endsWith(LINK_EXTENSION);
                if (link)
                    fileName = fileName.substring(0, fileName.length() - LINK_EXTENSION.length());

                int dot = fileName.lastIndexOf('.');
                if (dot <= 0)
                    continue;
                String baseName = fileName.substring(0, dot);
                String extension = fileName.substring(dot + 1);
                boolean swatch = extension.endsWith(SWATCH_SUFFIX);
                if (swatch)
                    extension = extension.substring(0, extension.length() - SWATCH_SUFFIX.length());

                CMSType type = getType(extension);
                if (type == null || !found.add(type.getName() + "/" + baseName))
                    continue;

                String suffix = link ? LINK_EXTENSION : "";
                FileObject tableFile = folder.resolveFile(UriParser.encode(baseName + "." + extension + suffix));
                FileObject swatchFile = folder.resolveFile(UriParser.encode(baseName + "." + extension + SWATCH_SUFFIX + suffix));

                result.add(ModeDataFactory.build(type, UriParser.encode(baseName),
                        new TableFile(type, tableFile), new SwatchFile(type, swatchFile), mode));
            }
        }
        catch (FileSystemException ex)
        {
            ErrorLog.getInstance().logError("Unable to read mode data of " + folder + ": " + ex.getMessage());
        }
        return result;
    }

    /**
     * The colour management type of a file extension, matched exactly first and then ignoring
     * case.
     */
    private static CMSType getType(String extension)
    {
        CMSType type = CMSType.getType(extension);
        if (type != null)
            return type;
        for (CMSType candidate : CMSType.values())
            for (String candidateExtension : candidate.getExtension())
                if (candidateExtension.equalsIgnoreCase(extension))
                    return candidate;
        return null;
    }

    /**
     * Reads the profile information of the mode folder, null when it has none.
     */
    public static ProfileInformation loadProfileInformation(ModeRepository repository)
    {
        if (repository == null)
            return null;
        try
        {
            FileObject file = repository.getRoot().resolveFile(PROFILE_INFORMATION_FILE);
            if (file == null || !file.exists())
                return null;
            NamedNode node = repository.getSettings(file, false);
            if (node != null && !ProfileInformationParser.TAG_PROFILE_INFORMATION.equals(node.getName()))
                node = node.getChild(ProfileInformationParser.TAG_PROFILE_INFORMATION);
            return (node != null) ? ProfileInformationParser.load(node) : null;
        }
        catch (Exception ex)
        {
            ErrorLog.getInstance().logError("Unable to read the profile information of mode " + repository.getName());
            return null;
        }
    }

    /**
     * Saves the given Mode object's settings to its Mode folder.
     */
    static public boolean saveMode(IMode input)
    {
        ModeRepository modeRepo = getRepository(input, false);
        if (modeRepo == null)
            return false;

        ErrorLog.getInstance().logDebug("Saving Mode [" + input.getName() + "], [" + modeRepo.getURI() + "]");

        boolean saved = false;
        try
        {
            FileObject root = modeRepo.getRoot();
            if (root.getType().equals(FileType.IMAGINARY))
                root.createFolder();

            NamedNode settings = new BasicNamedNode(TAG_MODE);

            Resolution resolution = input.getResolution();
            if (resolution != null)
                addValue(settings, TAG_RESOLUTION, resolution.getName());
            if (input.getPrintModeName() != null)
                addValue(settings, TAG_PRINTMODE, input.getPrintModeName());
            IDotPattern dotPattern = input.getDotPattern();
            if (dotPattern != null)
                addValue(settings, TAG_DOTPATTERN, dotPattern.getName());
            addValue(settings, TAG_QUALITY, DefaultParser.standardizeFloat(String.valueOf(input.getUserQualityAssessment())));

            Vector<InkRestriction> restrictions = input.getInkRestrictions();
            if (restrictions != null && restrictions.size() > 0)
            {
                NamedNode node = settings.createNamedNode(TAG_INKRESTRICTIONS);
                for (int i = 0; i < restrictions.size(); i++)
                    if (restrictions.get(i) != null)
                        addPositioned(node, restrictions.get(i).getChannel(), i, restrictions.get(i).getRestriction());
                node.addTo(settings);
            }

            Vector<DropAdjust> dropAdjusts = input.getDropAdjusts();
            if (dropAdjusts != null && dropAdjusts.size() > 0)
            {
                NamedNode node = settings.createNamedNode(TAG_DROPADJUSTS);
                for (int i = 0; i < dropAdjusts.size(); i++)
                    if (dropAdjusts.get(i) != null)
                        addPositioned(node, dropAdjusts.get(i).getChannel(), i, dropAdjusts.get(i).getDropAdjust());
                node.addTo(settings);
            }

            Vector<Transition> transitions = input.getTransitions();
            if (transitions != null && transitions.size() > 0)
            {
                NamedNode node = settings.createNamedNode(TAG_TRANSITIONS);
                for (int i = 0; i < transitions.size(); i++)
                    if (transitions.get(i) != null)
                        addPositioned(node, transitions.get(i).getChannel(), i, transitions.get(i).getTransition());
                node.addTo(settings);
            }

            LevelCurveParser.save(input.getLevelCurves(), settings);
            ResScaleAdjustParser.save(input.getResScaleAdjusts(), settings);

            InkConfig inkConfig = input.getInkConfig();
            if (inkConfig != null)
                InkConfigParser.save(inkConfig, settings, true, false);

            ScreenSetup screenSetup = input.getScreenSetup();
            if (screenSetup != null)
            {
                NamedNode node = settings.createNamedNode(TAG_SCREENSETUP);
                ScreenSetupParser.save(screenSetup, node);
                node.addTo(settings);
            }

            NamedNode printerSettings = input.getPrinterSettings();
            if (printerSettings != null)
            {
                NamedNode node = copyNode(printerSettings);
                node.setName(TAG_PRINTERSETTINGS);
                node.addTo(settings);
            }

            NamedNode vardot = settings.createNamedNode(TAG_CUSTOMVARDOT);
            vardot.setAttribute(ATTR_VALUE, String.valueOf(input.hasCustomVardot()));
            if (input.getCustomVardotFile() != null)
                vardot.setAttribute(ATTR_FILE, input.getCustomVardotFile());
            vardot.addTo(settings);

            NamedNode defaults = settings.createNamedNode(TAG_DEFAULTMODEDATA);
            for (IModeData modeData : input.getModeData())
            {
                if (modeData.isDefault())
                {
                    NamedNode node = defaults.createNamedNode(modeData.getName());
                    node.setAttribute(ATTR_TYPE, modeData.getType().getName());
                    node.addTo(defaults);
                }
            }
            defaults.addTo(settings);

            FileObject settingsFile = root.resolveFile(DEFAULT_SETTINGS_FILE);
            try
            {
                saved = modeRepo.saveSettings(settings, settingsFile);
            }
            catch (Exception ex)
            {
                ErrorLog.getInstance().logError("Error saving " + settingsFile.getName().getPath());
            }
        }
        catch (FileSystemException ex)
        {
            ErrorLog.getInstance().logError("Saving Mode [" + input.getName() + "], [" + modeRepo.getURI() + "]");
        }

        markValid(input, input.isComplete());
        updateModifiedTime(input);
        return saved;
    }

    private static void addValue(NamedNode parent, String name, String value)
    {
        NamedNode node = parent.createNamedNode(name);
        node.setAttribute(ATTR_VALUE, value);
        node.addTo(parent);
    }

    private static void addPositioned(NamedNode parent, String name, int position, int value)
    {
        NamedNode node = parent.createNamedNode(name);
        node.setAttribute(ATTR_POSITION, String.valueOf(position));
        node.setAttribute(ATTR_VALUE, String.valueOf(value));
        node.addTo(parent);
    }

    /**
     * A detached copy of a settings subtree.
     */
    private static NamedNode copyNode(NamedNode node)
    {
        BasicNamedNode copy = new BasicNamedNode(node.getName());
        Map<String, String> attributes = node.getAttributes();
        if (attributes != null)
            for (Map.Entry<String, String> entry : attributes.entrySet())
                copy.setAttribute(entry.getKey(), entry.getValue());
        for (NamedNode child : node.getChildren())
            copyNode(child).addTo(copy);
        return copy;
    }

    /**
     * Rereads the mode data and settings of the mode from its folder, as after files were added
     * to it by a printing or profiling step.
     */
    static public void reloadMode(IMode mode)
    {
        ModeRepository repository = getRepository(mode, false);
        if (repository == null)
            return;
        repository.load(mode);
    }

    /**
     * Rereads the printer settings of the mode from its settings file, after the printer's own
     * mode options have been applied to it.
     */
    public void updatePrinterSettings(IMode mode)
    {
        if (mode == null || settingsFile == null)
            return;
        try
        {
            if (!settingsFile.exists())
                return;
            NamedNode settings = getSettings(settingsFile, true);
            NamedNode node;
            if (settings != null && (node = settings.getChild(TAG_PRINTERSETTINGS)) != null)
                mode.setPrinterSettings(copyNode(node));
        }
        catch (Exception ex)
        {
            ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
        }
    }

    /**
     * Changes the modified time of the Mode and its Media
     */
    static public void updateModifiedTime(IMode mode)
    {
        if (mode == null)
            return;

        Repository repository = mode.getRepository();
        if (repository == null)
            return;

        try
        {
            FileContent content = repository.getRoot().getContent();
            boolean updated = false;
            if (repository.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER))
            {
                long old = content.getLastModifiedTime();
                content.setLastModifiedTime(System.currentTimeMillis());
                updated = old != content.getLastModifiedTime();
            }
            // Creating and deleting a child file changes the folder's own modified time on file
            // systems that cannot set it directly.
            if (!updated)
            {
                FileObject marker = repository.getRoot().resolveFile(".updating");
                marker.createFile();
                if (DEBUG_DELETES)
                    ErrorLog.getInstance().logInfo("Mode " + mode.getName() + " deleting .updating file: " + marker.getName().getPath());
                marker.delete();
            }
        }
        catch (FileSystemException ex)
        {
            ex.printStackTrace();
        }

        MediaRepository.updateModifiedTime(mode.getMedia());
    }

    /**
     * Deletes the given Mode object's folder.
     */
    static public boolean deleteMode(IMode mode)
    {
        ModeRepository modeRepo = getRepository(mode, false);
        if (modeRepo == null)
            return false;

        boolean deleted = false;
        FileObject path = null;
        try
        {
            if ((path = modeRepo.getRoot()) == null || path.getType().equals(FileType.IMAGINARY))
                return false;

            path.close();
            if (DEBUG_DELETES)
                ErrorLog.getInstance().logInfo("Deleting Mode " + mode.getName() + ": " + path.getName().getPath());
            path.delete(new AllFileSelector());
            deleted = true;
        }
        catch (FileSystemException ex)
        {
            ErrorLog.getInstance().logError(ex.getMessage());
        }

        try
        {
            // Delete it the hard way
            URL url;
            if (!deleted && (url = path.getURL()).getProtocol().equalsIgnoreCase("file"))
            {
                File targetDir = new File(url.toURI());
                if (targetDir.exists())
                {
                    if (DEBUG_DELETES)
                        ErrorLog.getInstance().logInfo("Deleting Mode " + mode.getName() + " (File method): " + targetDir);
                    deleted = FileUtils.deleteDir(targetDir);
                }
            }
        }
        catch (Exception ex)
        {
            /* Don't do anything */
        }

        MediaRepository.updateModifiedTime(mode.getMedia());
        return deleted;
    }

    /**
     * Moves the mode's folder to the new name; the mode keeps its old name when that fails.
     */
    static public boolean renameMode(IMode input, String newName)
    {
        ModeRepository modeRepo = getRepository(input, false);
        if (modeRepo == null)
            return false;

        String oldName = input.getName();
        try
        {
            FileObject sourcePath = modeRepo.getRoot();
            if (sourcePath.getType().equals(FileType.IMAGINARY))
                return false;

            FileObject targetPath = sourcePath.getParent().resolveFile(UriParser.encode(newName));
            if (targetPath.exists())
                return false;

            sourcePath.moveTo(targetPath);
            input.setName(newName);
            input.setRepository(getRepository(input, true));
        }
        catch (FileSystemException ex)
        {
            input.setName(oldName);
            input.setRepository(modeRepo);
            ErrorLog.getInstance().logError("Unable to rename mode, are there other programs accessing the directory? [" + oldName + "]");
            return false;
        }

        reloadMode(input);
        updateModifiedTime(input);
        return true;
    }

    /**
     * Copies the mode under a new name within its media; the copy is added to the media.
     */
    static public IMode copyMode(IMode source, String newName)
    {
        return copyMode(source, source.getMedia(), newName);
    }

    /**
     * Copies the mode, under its own name, into another media; the copy is added to that media.
     */
    static public IMode copyMode(IMode source, IMedia targetMedia)
    {
        return copyMode(source, targetMedia, source.getName());
    }

    static private IMode copyMode(IMode source, IMedia targetMedia, String newName)
    {
        ModeRepository sourceRepo = getRepository(source, false);
        MediaRepository targetMediaRepo = MediaRepository.getRepository(targetMedia, false);
        if (sourceRepo == null || targetMediaRepo == null)
        {
            ErrorLog.getInstance().logError("Invalid mode: Tried to copy " + source + " to " + newName);
            return null;
        }

        // Saves pending changes first, so the copy has them.
        saveMode(source);

        ModeRepository targetRepo = targetMediaRepo.getMode(newName);
        if (targetRepo == null)
            return null;

        IMode result;
        try
        {
            FileObject busyObject;
            // A ".busy" marker tells listeners such as modified() to ignore the folder while the
            // copy is in progress.
            if ((busyObject = targetRepo.getRoot().resolveFile(".busy", NameScope.DESCENDENT_OR_SELF)) != null)
                busyObject.createFile();

            FileUtils.copyFiles(targetRepo.getRoot(), sourceRepo.getRoot(), new AllFileSelector(), true);

            if (busyObject != null)
                busyObject.delete(Selectors.SELECT_SELF);

            if ((result = targetRepo.createMode(targetMedia)) == null)
                return null;

            IMode existing;
            if ((existing = targetMedia.getMode(result.getName())) == null)
                targetMedia.addMode(result);
            else
                result = existing;
        }
        catch (FileSystemException ex)
        {
            ex.printStackTrace();
            return null;
        }

        updateModifiedTime(result);
        return result;
    }

    /**
     * Marks the mode folder valid (complete) or not with the ".invalid" marker file.
     */
    static public void markValid(IMode input, boolean valid)
    {
        ModeRepository mode = getRepository(input, false);
        if (mode == null)
            return;

        try
        {
            FileObject rootObject;
            if ((rootObject = mode.getRoot()).getType().equals(FileType.IMAGINARY))
                rootObject.createFolder();

            FileObject invalidFile = mode.getRoot().resolveFile(INVALID_FILE_NAME);
            if (valid)
            {
                if (invalidFile != null && invalidFile.exists())
                {
                    invalidFile.close();
                    if (DEBUG_DELETES)
                        ErrorLog.getInstance().logInfo("Mode " + input.getName() + " deleting .invalid file: " + invalidFile.getName().getPath());
                    invalidFile.delete();
                    updateModifiedTime(input);
                }
            }
            else if (invalidFile != null && invalidFile.getType() == FileType.IMAGINARY)
            {
                invalidFile.createFile();
                updateModifiedTime(input);
            }
        }
        catch (FileSystemException ex)
        {
            ErrorLog.getInstance().logInfo("Error in Mode " + input.getName() + " while changing the .invalid file.");
        }
    }

    static public ModeRepository getRepository(IMode input, boolean force)
    {
        if (input == null)
            return null;

        ModeRepository result;

        // With force set, the repository is looked up again from the media by name, as needed
        // after a rename or copy.
        if ((result = input.getRepository()) == null || force)
        {
            MediaRepository repo;
            if (input.getMedia() == null || (repo = MediaRepository.getRepository(input.getMedia(), false)) == null)
                return null;

            result = repo.getMode(input.getName());
            input.setRepository(result);
        }

        return result;
    }

    @Override
    protected void finalize()
    {
        try
        {
            RepositoryMonitor.getInstance().removeListener(this);
            super.finalize();
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public Set<FileObject> getFiles()
    {
        Set<FileObject> list = new HashSet<FileObject>();
        try
        {
            FileObject root;
            if ((root = getRoot()) == null || !root.exists())
                return list;

            list.add(root);
            if (settingsFile != null)
                list.add(settingsFile);
            for (FileObject file : root.getChildren())
                list.add(file);
        }
        catch (FileSystemException ex)
        {
            /* do nothing */
        }
        return list;
    }

    @Override
    public void created(FileObject object)
    {
        modified(object);
    }

    @Override
    public void deleted(FileObject object)
    {
        modified(object);
    }

    @Override
    public void modified(FileObject object)
    {
        try
        {
            FileObject busyFile;
            // A mode that is still being copied in is reported once the copy has finished.
            if ((busyFile = getRoot().getChild(".busy")) != null && busyFile.exists())
                return;

            if (object.equals(getRoot()) || getRoot().equals(object.getParent()))
            {
                SystemRepository.modified(this);
                System.out.println("Mode modified: " + getRoot());
            }
        }
        catch (FileSystemException e)
        {
            ErrorLog.getInstance().logError(e.getMessage());
        }
    }

    @Override
    public URI getURI()
    {
        try
        {
            // The media's URI with the folder name appended as a path segment.
            return new URI(media.getScheme(), media.getHost(), media.getPath() + "/" + getName(), null);
        }
        catch (URISyntaxException e)
        {
            ErrorLog.getInstance().logError(e.getMessage());
            return null;
        }
    }

    /**
     * Rethrows any throwable without declaring it, as finalize() declares no exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
