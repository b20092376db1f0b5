package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.DotPattern;
import onyx.printer.DropAdjust;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.ProfileInformation;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.Transition;
import onyx.printer.impl.AbstractMode;
import onyx.printer.modedata.ModeDataFactory;
import onyx.repository.ModeRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Implementation for print modes, kept in the repository.
 */
public class BasicMode extends AbstractMode
{
  /** The swatch file extension. */
  private static final String SWATCH_FILE_SPECIFIER = "Swa";

  private Resolution resolution;
  private IDotPattern dotPattern;
  private double quality = 0;
  private Vector<InkRestriction> inkRestrictions = new Vector<InkRestriction>();
  private Vector<DropAdjust> dropAdjusts = new Vector<DropAdjust>();
  private Vector<Transition> transitions = new Vector<Transition>();
  private Collection<LevelCurve> levelCurves = new ArrayList<LevelCurve>();
  private Collection<ResScaleAdjust> resScaleAdjusts = new ArrayList<ResScaleAdjust>();
  private Collection<IModeData> modeDataList = new ArrayList<IModeData>();
  private ProfileInformation profileInformation;
  private InkConfig inkConfig;
  private ScreenSetup screenSetup;
  private NamedNode printerSettings;
  private boolean customVardot = false;
  private String customVardotFile;

  /**
   * Create a mode with the given (URI-encoded) name.
   * @param name the name
   * @param media the media
   */
  public BasicMode(String name, IMedia media)
  {
    super(name, media);
  }

  /**
   * Protected Copy Constructor that creates a shallow copy of the mode.
   * @param mode
   */
  protected BasicMode(BasicMode mode)
  {
    this(mode.getName(), mode.getMedia());
    copyFrom(mode);
  }

  /**
   * Copies every field of the given mode into this one; the lists are copied, their elements
   * shared.
   */
  protected void copyFrom(BasicMode mode)
  {
    this.name = mode.name;
    this.media = mode.media;
    this.printModeName = mode.printModeName;
    this.repository = mode.repository;
    this.complete = mode.complete;
    this.resolution = mode.resolution;
    this.dotPattern = mode.dotPattern;
    this.quality = mode.quality;
    this.inkRestrictions = new Vector<InkRestriction>(mode.inkRestrictions);
    this.dropAdjusts = new Vector<DropAdjust>(mode.dropAdjusts);
    this.transitions = new Vector<Transition>(mode.transitions);
    this.levelCurves = new ArrayList<LevelCurve>(mode.levelCurves);
    this.resScaleAdjusts = new ArrayList<ResScaleAdjust>(mode.resScaleAdjusts);
    this.modeDataList = new ArrayList<IModeData>(mode.modeDataList);
    this.profileInformation = mode.profileInformation;
    this.inkConfig = mode.inkConfig;
    this.screenSetup = mode.screenSetup;
    this.printerSettings = mode.printerSettings;
    this.customVardot = mode.customVardot;
    this.customVardotFile = mode.customVardotFile;
  }

  /**
   * Determine whether an IMode operation is supported: all of them are.
   */
  public boolean isSupported(IMode.SupportedOperation op)
  {
    return op.equals(IMode.SupportedOperation.EDIT) || op.equals(IMode.SupportedOperation.MODE_DATA)
        || op.equals(IMode.SupportedOperation.SETTINGS);
  }

  public void setName(String n)
  {
    try
    {
      name = UriParser.decode(n);
    }
    catch (FileSystemException e)
    {
      name = n;
    }
  }

  public IMedia getMedia()
  {
    return media;
  }

  public Resolution getResolution()
  {
    return resolution;
  }

  public void setResolution(Resolution resolution)
  {
    this.resolution = resolution;
  }

  public IDotPattern getDotPattern()
  {
    return dotPattern;
  }

  /**
   * Uses the printer's dot pattern of that name; a name the printer does not know gives a plain
   * dot pattern of that name.
   */
  public void setDotPattern(String dotPatternName)
  {
    IDotPattern found = null;
    IPrinter printer = (media != null && media.getMediaGroup() != null) ? media.getMediaGroup().getPrinter() : null;
    if (printer != null && dotPatternName != null)
    {
      Collection<IDotPattern> patterns = new ArrayList<IDotPattern>(printer.getAllDotPatterns());
      Collection<IDotPattern> screens = printer.getScreens();
      if (screens != null)
        patterns.addAll(screens);
      for (IDotPattern pattern : patterns)
      {
        if (pattern != null && dotPatternName.equals(pattern.getName()))
        {
          found = pattern;
          break;
        }
      }
    }
    setDotPattern((found != null || dotPatternName == null) ? found : new DotPattern(dotPatternName));
  }

  public void setDotPattern(IDotPattern dotPattern)
  {
    this.dotPattern = dotPattern;
  }

  public double getUserQualityAssessment()
  {
    return quality;
  }

  public void setUserQualityAssessment(double quality)
  {
    this.quality = quality;
  }

  public Vector<InkRestriction> getInkRestrictions()
  {
    return inkRestrictions;
  }

  public void setInkRestrictions(Vector<InkRestriction> inkRestrictions)
  {
    this.inkRestrictions = (inkRestrictions != null) ? inkRestrictions : new Vector<InkRestriction>();
  }

  public void addInkRestriction(int index, InkRestriction inkRestriction)
  {
    insert(inkRestrictions, index, inkRestriction);
  }

  public Vector<DropAdjust> getDropAdjusts()
  {
    return dropAdjusts;
  }

  public void setDropAdjusts(Vector<DropAdjust> dropAdjusts)
  {
    this.dropAdjusts = (dropAdjusts != null) ? dropAdjusts : new Vector<DropAdjust>();
  }

  public void addDropAdjust(int index, DropAdjust dropAdjust)
  {
    insert(dropAdjusts, index, dropAdjust);
  }

  public Vector<Transition> getTransitions()
  {
    return transitions;
  }

  public void setTransitions(Vector<Transition> transitions)
  {
    this.transitions = (transitions != null) ? transitions : new Vector<Transition>();
  }

  public void addTransition(int index, Transition transition)
  {
    insert(transitions, index, transition);
  }

  /**
   * Puts the element at the index, or at the end when the index is outside the list.
   */
  private static <T> void insert(Vector<T> list, int index, T element)
  {
    if (element == null)
      return;
    if (index >= 0 && index <= list.size())
      list.add(index, element);
    else
      list.add(element);
  }

  public void addLevelCurve(LevelCurve levelCurve)
  {
    // Null and duplicate curves (by equals) are ignored.
    if (levelCurve != null && !levelCurves.contains(levelCurve))
      levelCurves.add(levelCurve);
  }

  public Collection<LevelCurve> getLevelCurves()
  {
    return new ArrayList<LevelCurve>(levelCurves);
  }

  public void addResScaleAdjust(ResScaleAdjust adjust)
  {
    if (adjust != null && !resScaleAdjusts.contains(adjust))
    {
      // An adjust replaces the one stored under the same name.
      for (Iterator<ResScaleAdjust> i = resScaleAdjusts.iterator(); i.hasNext();)
        if (i.next().getName().equals(adjust.getName()))
          i.remove();
      resScaleAdjusts.add(adjust);
    }
  }

  public Collection<ResScaleAdjust> getResScaleAdjusts()
  {
    return new ArrayList<ResScaleAdjust>(resScaleAdjusts);
  }

  public ProfileInformation getProfileInformation()
  {
    return profileInformation;
  }

  public void setProfileInformation(ProfileInformation profileInformation)
  {
    this.profileInformation = profileInformation;
  }

  /**
   * Reads the profile information of the mode again from its folder; without the flag the
   * ratings are left out.
   */
  public void loadRatings(boolean includeRatings)
  {
    ProfileInformation information = ModeRepository.loadProfileInformation(ModeRepository.getRepository(this, false));
    if (information != null && !includeRatings)
      information.setProfileRatings(null);
    setProfileInformation(information);
  }

  public void addModeData(IModeData modeData)
  {
    if (modeData == null || modeDataList.contains(modeData))
      return;
    if (!modeData.isShared())
      modeData.setMode(this);
    modeDataList.add(modeData);
  }

  public void removeModeData(IModeData modeData)
  {
    modeDataList.remove(modeData);
  }

  public Collection<IModeData> getModeData()
  {
    return new ArrayList<IModeData>(modeDataList);
  }

  public Collection<IModeData> getModeData(CMSType cmsType)
  {
    ArrayList<IModeData> result = new ArrayList<IModeData>();
    for (IModeData modeData : modeDataList)
      if (modeData.getType().equals(cmsType))
        result.add(modeData);
    return result;
  }

  public void clearModeData()
  {
    modeDataList.clear();
  }

  public void setModeData(Collection<IModeData> modeData)
  {
    modeDataList.clear();
    if (modeData != null)
      for (IModeData data : modeData)
        addModeData(data);
  }

  /**
   * The mode data of the files named after it in the mode folder (which need not exist yet);
   * null without a repository.
   */
  public IModeData createModeData(CMSType cmsType, String name)
  {
    ModeRepository repo = ModeRepository.getRepository(this, false);
    if (repo == null || cmsType == null || name == null)
      return null;
    try
    {
      String extension = cmsType.getExtension()[0];
      FileObject table = repo.getRoot().resolveFile(UriParser.encode(name + "." + extension));
      FileObject swatch = repo.getRoot().resolveFile(UriParser.encode(name + "." + extension + SWATCH_FILE_SPECIFIER));
      return ModeDataFactory.build(cmsType, UriParser.encode(name), new TableFile(cmsType, table), new SwatchFile(cmsType, swatch), this);
    }
    catch (FileSystemException e)
    {
      return null;
    }
  }

  /**
   * A mode data sharing the table and swatch files of the source; both are marked shared.
   */
  public IModeData createSharedModeData(IModeData source)
  {
    if (source == null)
      return null;
    IModeData shared = ModeDataFactory.build(source.getType(), source.getName(), source.getTable(), source.getSwatch(), this);
    source.setShared(true);
    shared.setShared(true);
    return shared;
  }

  /**
   * Replaces this mode's mode data of the master's type by one shared with the master.
   */
  public IModeData shareModeData(IModeData master)
  {
    if (master == null)
      return null;
    for (IModeData modeData : getModeData(master.getType()))
      removeModeData(modeData);
    IModeData shared = createSharedModeData(master);
    addModeData(shared);
    return shared;
  }

  /**
   * Makes the mode data the default of its type (adding it when missing).
   */
  public void setDefaultModeData(IModeData md)
  {
    if (md == null)
      return;
    for (IModeData modeData : getModeData(md.getType()))
      modeData.setDefault(false);
    addModeData(md);
    md.setDefault(true);
  }

  public InkConfig getInkConfig()
  {
    return inkConfig;
  }

  public void setInkConfig(InkConfig inkConfig)
  {
    this.inkConfig = inkConfig;
  }

  public ScreenSetup getScreenSetup()
  {
    return screenSetup;
  }

  public void setScreenSetup(ScreenSetup screenSetup)
  {
    this.screenSetup = screenSetup;
  }

  public NamedNode getPrinterSettings()
  {
    return printerSettings;
  }

  public void setPrinterSettings(NamedNode printerSettings)
  {
    this.printerSettings = printerSettings;
  }

  public boolean hasCustomVardot()
  {
    return customVardot;
  }

  public void setCustomVardot(boolean customVardot)
  {
    this.customVardot = customVardot;
  }

  public String getCustomVardotFile()
  {
    return customVardotFile;
  }

  public void setCustomVardotFile(String customVardotFile)
  {
    this.customVardotFile = customVardotFile;
  }

  /**
   * A mode can be edited when its media can.
   */
  public boolean isEditable(boolean printerCheck)
  {
    return media != null && media.isEditable(printerCheck);
  }

  public boolean save()
  {
    return ModeRepository.saveMode(this);
  }

  public boolean remove()
  {
    boolean removed = ModeRepository.deleteMode(this);
    if (media != null)
      media.removeMode(this);
    return removed;
  }

  /**
   * The repository renames the folder and sets the new name.
   */
  public boolean rename(String newName)
  {
    return ModeRepository.renameMode(this, newName);
  }

  public BasicMode clone()
  {
    BasicMode mode = (BasicMode) super.clone();
    mode.copyFrom(this);
    return mode;
  }
}
