/*
 * Represents one .vardot settings file, or the built-in default option when it is built from a
 * null File, and applies its settings onto an InkConfig. A file is read once, in the constructor,
 * through a shared LockingRepository, which parses the source, levels, channels, curves and
 * options children into fields. loadAll builds the full choice list from the vardot folder under
 * the working directory. isCompatible matches a file to an InkConfig by level array, and
 * updateInkConfig copies whichever settings the file held.
 */
package onyx.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.repository.LockingRepository;
import onyx.repository.VarDotChannelParser;
import onyx.repository.VarDotCurvesParser;
import onyx.repository.VarDotLevelsParser;

import org.apache.commons.vfs.FileObject;

public class VarDotFile implements Cloneable
{
	private static final String VARDOT_EXT = ".vardot";
	private static final String VARDOT_DIR = "vardot";
	private static final String DEFAULT_CONFIG = PrintUtils.getString("use_default_config"); // Ink Config that does not change Varable Dot settings

	/**
	 * Both fields are static. The repository is created at class load if the folder exists,
	 * otherwise by the first Load call, and every instance then shares it.
	 */
	private static File vardotDir;
	private static LockingRepository vardotRepo;

	private String name;
	private int[] levels;
	/**
	 * -1 means no options were read; updateInkConfig only applies values of zero or more.
	 */
	private int opts = -1;
	private String source = null;
	private VarDotCurves curves;
	private Collection<VarDotChannel> varDotChannels;

	private boolean isDefaultOption;

	static {
		vardotDir = new File(System.getProperty("user.dir"), VARDOT_DIR);
		if (vardotDir.exists() && vardotDir.isDirectory()) {
			FileObject root = FileUtils.getFileObject(vardotDir);
			if (root != null) {
				vardotRepo = new LockingRepository(root);
			}
		}
	}

	public VarDotFile(FileObject file) {
		// replace drops every occurrence of .vardot in the base name, not just a trailing one.
		this.name = file.getName().getBaseName().replace(VARDOT_EXT, "");
		isDefaultOption = false;
		Load(file);
	}

	public VarDotFile(File file) {
		if (file == null) {
			// The default option skips Load, so every setting stays null and opts stays -1;
			// updateInkConfig then changes nothing and returns false.
			this.name = DEFAULT_CONFIG;
			isDefaultOption = true;
		} else {
			this.name = file.getName().replace(VARDOT_EXT, "");
			isDefaultOption = false;
			Load(FileUtils.getFileObject(file));
		}
	}

	private void Load(FileObject file) {
		try {
			if (file.exists()) {

				// If the vardot folder was missing at class load, the first loaded file's parent
				// folder becomes the repository for all later files.
				if (vardotRepo == null) {
					FileObject root = file.getParent();
					if (root != null) {
						vardotRepo = new LockingRepository(root);
					}
				}

				// This is set only for an existing file, so a missing file leaves getChannels
				// returning null rather than an empty list.
				varDotChannels = new ArrayList<VarDotChannel>();
				NamedNode vardotConfig = vardotRepo.getSettings(file, false);
				if (vardotConfig != null) {
					NamedNode vardotSource = vardotConfig.getChild("VarDotSource");
					if (vardotSource != null) {
						source = vardotSource.getAttribute("value");
					}
					NamedNode levelsNode = vardotConfig.getChild("VarDotLvls");
					if (levelsNode != null) {
						levels = VarDotLevelsParser.load(levelsNode);
					}
					NamedNode channels = vardotConfig.getChild("VarDotChannels");
					if (channels != null) {
						for (NamedNode child: (Collection<NamedNode>) (Collection) channels.getChildren()) {
							VarDotChannel channel = VarDotChannelParser.load(child);
							if (channel != null) {
								varDotChannels.add(channel);
							}
						}
					}
					NamedNode curvesNode = vardotConfig.getChild("VarDotCurves");
					if (curvesNode != null) {
						curves = VarDotCurvesParser.load(curvesNode);
					}
					NamedNode opsNode = vardotConfig.getChild("VarDotOpts");
					if (opsNode != null) {
						String val = opsNode.getAttribute("value");
						// Hex values drop the prefix and parse in base 16, so 0x1F gives 31. Plain
						// values parse in base 10, so 12 gives 12. Either way -1 is passed as the
						// fallback.
						if (val.startsWith("0x")) {
							opts = DefaultParser.parseIntDefault(val.substring(2), 16, -1);
						}
						else {
							opts = DefaultParser.parseIntDefault(val, -1);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, and fields read before the failure keep their
			// values.
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	/**
	 * This function will load all VARDOT files on disk into memory.
	 * The list always starts with the default option; if the user.dir/vardot
	 * directory does not exist, that default option is the only entry.
	 * @return List all the VARDOT files on disk
	 */
	public static List<VarDotFile> loadAll() {

		List<VarDotFile> varDotFiles = new ArrayList<VarDotFile>();
		varDotFiles.add(new VarDotFile((File) null));

		if (vardotDir.exists() && vardotDir.isDirectory()) {

			for (File file: FileUtils.listFiles(vardotDir, VARDOT_EXT)) {
				varDotFiles.add(new VarDotFile(file));
			}
		}
		return varDotFiles;
	}

	public String getName() {
		return this.name;
	}

	public boolean isDefaultOption() {
		return isDefaultOption;
	}

	public boolean isCompatible(InkConfig inkConfig) {
		if (isDefaultOption) {
			return true;
		}
		if (inkConfig == null) {
			return false;
		}
		// Both arrays must exist and match element by element: [2, 4] against [2, 4] is
		// compatible, while a null on either side is not.
		int[] levels = inkConfig.getVarDotLevels();
		if (levels != null &&
				this.levels != null &&
				Arrays.equals(levels, this.levels)
				) {
			return true;
		}
		return false;
	}

	public int getVarDotOpts() {
		return this.opts;
	}

	public String getVarDotSource() {
		return this.source;
	}

	public int[] getLevels() {
		if (levels == null) {
			return null;
		} else {
			return levels.clone();
		}
	}

	public VarDotCurves getCurves() {
		if (curves == null) {
			return null;
		} else {
			return this.curves.clone();
		}
	}

	public Collection<VarDotChannel> getChannels() {
		if (varDotChannels == null) {
			return null;
		} else {
			// Unlike getLevels and getCurves, this returns the stored collection itself, so
			// changes a caller makes affect this object.
			return this.varDotChannels;
		}
	}

	public String toString() {
		return this.name;
	}

	public VarDotFile clone()
	{
		try {
			VarDotFile vd = (VarDotFile) super.clone();
			// super.clone() leaves the levels array and channel collection shared with the
			// original; only curves gets its own copy.
			vd.curves = (this.curves != null) ? this.curves.clone() : null;
			return vd;
		}

		catch (CloneNotSupportedException ex)
		{
			throw new InternalError();
		}
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		VarDotFile that = (VarDotFile) obj;

		// source and channels take no part in equality, and hashCode uses the same remaining
		// fields.
		if (isDefaultOption != that.isDefaultOption) return false;
		if (opts != that.opts) return false;
		if (curves != null ? !curves.equals(that.curves) : that.curves != null) return false;
		if (!Arrays.equals(levels, that.levels)) return false;
		if (!name.equals(that.name)) return false;

		return true;
	}

	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + (levels != null ? Arrays.hashCode(levels) : 0);
		result = 31 * result + opts;
		result = 31 * result + (curves != null ? curves.hashCode() : 0);
		result = 31 * result + (isDefaultOption ? 1 : 0);
		return result;
	}

	public boolean updateInkConfig(InkConfig inkConfig) {
		boolean elementsUpdated = false;
		if (inkConfig == null) return false;
		// Setting the source on its own does not count as an update in the returned flag.
		if (this.source != null) {
			inkConfig.setVarDotSource(this.source);
		}
		if (this.curves != null) {
			inkConfig.setVarDotCurves(this.curves);
			elementsUpdated = true;
		}
		if (this.opts >= 0) {
			inkConfig.setVarDotOpts(this.opts);
			elementsUpdated = true;
		}
		// An empty channel list leaves the InkConfig's existing channels in place; a non-empty one
		// replaces them all.
		if (this.varDotChannels != null && this.varDotChannels.isEmpty() == false) {
			inkConfig.clearAllVarDotChannels();
			for (VarDotChannel channel : varDotChannels) {
				inkConfig.addVarDotChannel(channel);
			}
			elementsUpdated = true;
		}
		if (this.levels != null) {
			inkConfig.setVarDotLevels(this.levels);
			elementsUpdated = true;
		}
		return elementsUpdated;
	}
}
