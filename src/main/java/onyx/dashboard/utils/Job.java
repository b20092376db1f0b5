package onyx.dashboard.utils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One job of a printer queue. It is read from a job XML element (the queue's QueueXML.info, a
 * print history snapshot or the jobparams of a request), written back as job XML for the web
 * clients, and written as the settings of a JobModify request or of an OEM job ticket.
 * Each setting has a matching Set flag recording whether it was given, so a request carries only
 * the settings that were set.
 */
public class Job
{
	public String name = "";
	public String guid = "";
	public String printer = "";
	public String print_pooling_device = "";
	public String status = "";

	public String customJobName = "";
	public boolean customJobNameSet = false;
	public String media = "";
	public boolean mediaSet = false;
	public String mode = "";
	public boolean modeSet = false;

	// 1 for a PostScript job, 0 for a raster image
	public int isPS = 0;

	public double width = 0;
	public double height = 0;
	public boolean sizeSet = false;
	public boolean raster_img_aspect_changed = false;

	public int copies = 1;
	public boolean copiesSet = false;
	public boolean holdForOperator = false;
	public boolean holdForOperatorSet = false;
	public boolean deleteAfterProcessing = false;
	public boolean deleteAfterProcessingSet = false;
	public boolean printReflection = false;
	public boolean printReflectionSet = false;
	public int archiveSetting = 0;
	public boolean archiveSettingSet = false;

	// Marks code: 0 none, 1 crop and registration, 2 crop only, 3 registration only
	public int marks = 0;
	public boolean marksSet = false;
	public boolean regMarks = false;
	public boolean regMarksSet = false;
	public boolean cropMarks = false;
	public boolean cropMarksSet = false;

	public boolean tileDottedOverlap = false;
	public boolean tileDottedOverlapSet = false;
	// Overlap mask bits: 1 = top, 2 = bottom, 4 = left, 8 = right; a set bit hides that side
	public int overlapMask = 0;
	public boolean overlapMaskSet = false;
	public boolean cropOutline = false;
	public boolean cropOutlineSet = false;
	public boolean printLabel = false;
	public boolean printLabelSet = false;
	public boolean largeText = false;
	public boolean largeTextSet = false;
	public int cutterid = 0;
	public boolean cutteridSet = false;
	public boolean sendToReady = false;
	public boolean sendToReadySet = false;

	// Quarter turns; 4 and up mean mirrored
	public int rotation = 0;
	public boolean rotationSet = false;

	// Magnification as shown to and sent by the dashboard, in the rotated frame of the job
	public double magX = 1.0;
	public double magY = 1.0;
	public boolean magnificationFromDashboardSet = false;
	// Magnification of a PS job as the queue keeps it: a scale and the Y/X aspect ratio
	public double magnification = 1.0;
	public double magAspectRatio = 1.0;
	public boolean magnificationSet = false;

	public int swatchType = 0;
	public boolean swatchTypeSet = false;

	public boolean metadataSet = false;
	public String metadataJobNumber = "";
	public boolean metadataJobNumberSet = false;
	public String metadataCompany = "";
	public boolean metadataCompanySet = false;
	public String metadataCustomer = "";
	public boolean metadataCustomerSet = false;
	public String metadataCustom01 = "";
	public boolean metadataCustom01Set = false;
	public String metadataCustom02 = "";
	public boolean metadataCustom02Set = false;
	public String metadataNotes = "";
	public boolean metadataNotesSet = false;
	// Date and time packed as DateUtils.GetIntDate / GetIntTime
	public int metadataDate = 0;
	public boolean metadataDateSet = false;
	public int metadataTime = 0;
	public boolean metadataTimeSet = false;
	public int metadataPrintsDue = 0;
	public boolean metadataPrintsDueSet = false;

	public BleedSettings bleedSettings = new BleedSettings();
	public boolean bleedSet = false;
	public Grommets grommets = new Grommets();
	public boolean grommetsSet = false;
	public StitchMarks stitchMarks = new StitchMarks();
	public boolean stitchSet = false;

	private String imagePath = null;
	private String timestamp = null;
	private String encryptedTimestamp = null;
	private String extra = null;

	public Job()
	{
	}

	private static String getAttributeValue(Node node, String attrName)
	{
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null)
			return null;
		Node attr = attrs.getNamedItem(attrName);
		if (attr == null)
			return null;
		return attr.getNodeValue();
	}

	private static boolean parseBoolean(String value)
	{
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	private static int parseInt(String value)
	{
		return (int) Double.parseDouble(value.trim());
	}

	/**
	 * Builds a job from a job element. Elements that are absent or empty leave the default and
	 * its Set flag untouched.
	 */
	public static Job fromNode(String printer, Node node)
	{
		Job job = new Job();
		job.printer = printer != null ? printer : "";

		String value;
		if ((value = getAttributeValue(node, "name")) != null)
			job.name = value;
		if ((value = getAttributeValue(node, "guid")) != null)
			job.guid = value;

		boolean marksGiven = false;
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node child = nodes.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String key = child.getNodeName();

			// Child elements with their own structure
			if (key.equals("id"))
			{
				if ((value = getAttributeValue(child, "job_name")) != null)
					job.name = value;
				if ((value = getAttributeValue(child, "guid")) != null)
					job.guid = value;
				continue;
			}
			if (key.equals("bleed"))
			{
				BleedSettings.setJobBleedSettings(job, child);
				continue;
			}
			if (key.equals("grommets"))
			{
				Grommets.setJobGrommets(job, child);
				continue;
			}
			if (key.equals("stitch_marks"))
			{
				StitchMarks.setJobStitchMarks(job, child);
				continue;
			}
			if (key.equals("magnification"))
			{
				String x = getAttributeValue(child, "x");
				String y = getAttributeValue(child, "y");
				if (x != null && !x.isEmpty() && y != null && !y.isEmpty())
				{
					job.magX = Double.parseDouble(x);
					job.magY = Double.parseDouble(y);
					job.magnificationFromDashboardSet = true;
				}
				continue;
			}
			if (key.equals("ps_magnification"))
			{
				String scale = getAttributeValue(child, "scale");
				String aspect = getAttributeValue(child, "aspect");
				if (scale != null && !scale.isEmpty())
					job.magnification = Double.parseDouble(scale);
				if (aspect != null && !aspect.isEmpty())
					job.magAspectRatio = Double.parseDouble(aspect);
				continue;
			}
			if (key.equals("overlap_marks"))
			{
				// The text switches the dotted overlap line; a side given as "false" is masked
				String top = getAttributeValue(child, "top");
				String bottom = getAttributeValue(child, "bottom");
				String left = getAttributeValue(child, "left");
				String right = getAttributeValue(child, "right");
				if (top != null || bottom != null || left != null || right != null)
				{
					int mask = 0;
					if (top != null && !parseBoolean(top)) mask |= 1;
					if (bottom != null && !parseBoolean(bottom)) mask |= 2;
					if (left != null && !parseBoolean(left)) mask |= 4;
					if (right != null && !parseBoolean(right)) mask |= 8;
					job.overlapMask = mask;
					job.overlapMaskSet = true;
				}
				value = child.getTextContent();
				if (value != null && !value.trim().isEmpty())
				{
					job.tileDottedOverlap = parseBoolean(value);
					job.tileDottedOverlapSet = true;
				}
				continue;
			}

			// Simple elements holding their value as text
			value = child.getTextContent();
			if (value == null || value.trim().isEmpty())
				continue;

			if (key.equals("name"))
				job.name = value;
			else if (key.equals("guid"))
				job.guid = value;
			else if (key.equals("status"))
				job.status = value;
			else if (key.equals("printer"))
				job.printer = value;
			else if (key.equals("print_pooling_device"))
				job.print_pooling_device = value;
			else if (key.equals("custom_job_name"))
				job.setCustomJobName(value);
			else if (key.equals("media"))
				job.setMedia(value);
			else if (key.equals("mode"))
				job.setMode(value);
			else if (key.equals("is_ps"))
				job.isPS = parseBoolean(value) ? 1 : 0;
			else if (key.equals("width"))
			{
				job.width = Double.parseDouble(value.trim());
				job.sizeSet = true;
			}
			else if (key.equals("height"))
			{
				job.height = Double.parseDouble(value.trim());
				job.sizeSet = true;
			}
			else if (key.equals("copies"))
				job.setCopies(parseInt(value));
			else if (key.equals("hold_for_operator"))
				job.setHoldForOperator(parseBoolean(value));
			else if (key.equals("delete_after_processing"))
				job.setDeleteAfterProcessing(parseBoolean(value));
			else if (key.equals("print_reflection"))
				job.setPrintReflection(parseBoolean(value));
			else if (key.equals("archive_setting"))
				job.setArchiveSetting(parseInt(value));
			else if (key.equals("marks"))
			{
				job.setMarks(parseInt(value));
				marksGiven = true;
			}
			else if (key.equals("registration_marks"))
			{
				job.regMarks = parseBoolean(value);
				job.regMarksSet = true;
			}
			else if (key.equals("crop_marks"))
			{
				job.cropMarks = parseBoolean(value);
				job.cropMarksSet = true;
			}
			else if (key.equals("crop_outline"))
				job.setCropOutline(parseBoolean(value));
			else if (key.equals("print_label"))
				job.setPrintLabel(parseBoolean(value));
			else if (key.equals("large_text"))
				job.setLargeText(parseBoolean(value));
			else if (key.equals("cutterid"))
				job.setCutterId(parseInt(value));
			else if (key.equals("send_to_ready"))
				job.setSendToReady(parseBoolean(value));
			else if (key.equals("rotation"))
				job.setRotation(parseInt(value));
			else if (key.equals("swatch_type"))
				job.setSwatchType(parseInt(value));
			else if (key.equals("meta_job_num"))
				job.setMetadataJobNum(value);
			else if (key.equals("meta_company"))
				job.setMetadataCompany(value);
			else if (key.equals("meta_customer"))
				job.setMetadataCustomer(value);
			else if (key.equals("meta_custom01"))
				job.setMetadataCustom01(value);
			else if (key.equals("meta_custom02"))
				job.setMetadataCustom02(value);
			else if (key.equals("meta_notes"))
				job.setMetadataNotes(value);
			else if (key.equals("meta_date"))
			{
				// yyyy-mm-dd
				String[] parts = value.trim().split("-");
				if (parts.length == 3)
					job.setMetadataDate(DateUtils.GetIntDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
			}
			else if (key.equals("meta_time"))
			{
				// hh:mm:ss
				String[] parts = value.trim().split(":");
				if (parts.length == 3)
					job.setMetadataTime(DateUtils.GetIntTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
			}
			else if (key.equals("meta_prints_due"))
				job.setMetadataPrintsDue(parseInt(value));
		}

		// A job read from the queue carries the two mark flags; its marks code follows from them
		// without counting as a requested change.
		if (!marksGiven)
		{
			if (job.regMarks && job.cropMarks)
				job.marks = 1;
			else if (job.cropMarks)
				job.marks = 2;
			else if (job.regMarks)
				job.marks = 3;
			else
				job.marks = 0;
		}
		else
		{
			job.regMarks = (job.marks == 1 || job.marks == 3);
			job.cropMarks = (job.marks == 1 || job.marks == 2);
		}

		// The queue keeps the PS scale; the dashboard sees it in the rotated frame
		if (!job.magnificationFromDashboardSet)
		{
			if ((job.rotation % 2) == 0)
			{
				job.magX = job.magnification;
				job.magY = job.magnification * job.magAspectRatio;
			}
			else
			{
				job.magX = job.magnification * job.magAspectRatio;
				job.magY = job.magnification;
			}
		}

		return job;
	}

	public void setMedia(String media)
	{
		this.media = media;
		this.mediaSet = true;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
		this.modeSet = true;
	}

	public void setCustomJobName(String customJobName)
	{
		this.customJobName = customJobName;
		this.customJobNameSet = true;
	}

	public void setCopies(int copies)
	{
		this.copies = copies;
		this.copiesSet = true;
	}

	public void setSize(double width, double height)
	{
		this.width = width;
		this.height = height;
		this.sizeSet = true;
	}

	public void setHoldForOperator(boolean holdForOperator)
	{
		this.holdForOperator = holdForOperator;
		this.holdForOperatorSet = true;
	}

	public void setDeleteAfterProcessing(boolean deleteAfterProcessing)
	{
		this.deleteAfterProcessing = deleteAfterProcessing;
		this.deleteAfterProcessingSet = true;
	}

	public void setPrintReflection(boolean printReflection)
	{
		this.printReflection = printReflection;
		this.printReflectionSet = true;
	}

	public void setArchiveSetting(int archiveSetting)
	{
		this.archiveSetting = archiveSetting;
		this.archiveSettingSet = true;
	}

	public void setMarks(int marks)
	{
		this.marks = marks;
		this.marksSet = true;
	}

	public void setTileDottedOverlap(boolean tileDottedOverlap)
	{
		this.tileDottedOverlap = tileDottedOverlap;
		this.tileDottedOverlapSet = true;
	}

	public void setOverlapMask(int overlapMask)
	{
		this.overlapMask = overlapMask;
		this.overlapMaskSet = true;
	}

	public void setCropOutline(boolean cropOutline)
	{
		this.cropOutline = cropOutline;
		this.cropOutlineSet = true;
	}

	public void setPrintLabel(boolean printLabel)
	{
		this.printLabel = printLabel;
		this.printLabelSet = true;
	}

	public void setLargeText(boolean largeText)
	{
		this.largeText = largeText;
		this.largeTextSet = true;
	}

	public void setCutterId(int cutterid)
	{
		this.cutterid = cutterid;
		this.cutteridSet = true;
	}

	public void setSendToReady(boolean sendToReady)
	{
		this.sendToReady = sendToReady;
		this.sendToReadySet = true;
	}

	public void setRotation(int rotation)
	{
		this.rotation = rotation;
		this.rotationSet = true;
	}

	/**
	 * Sets the PS magnification from the differences to 1 of the requested X scale and of the
	 * requested Y/X aspect. The magnification counts as changed only when it differs from the
	 * original values passed in.
	 */
	public void setPSMagnification(double origMagnification, double deltaMag, double origAspectRatio, double deltaAspect)
	{
		this.magnification = 1.0 + deltaMag;
		this.magAspectRatio = 1.0 + deltaAspect;
		if (this.magnification != origMagnification || this.magAspectRatio != origAspectRatio)
			this.magnificationSet = true;
	}

	public void setSwatchType(int swatchType)
	{
		this.swatchType = swatchType;
		this.swatchTypeSet = true;
	}

	public void setMetadataJobNum(String value)
	{
		this.metadataJobNumber = value;
		this.metadataJobNumberSet = true;
		this.metadataSet = true;
	}

	public void setMetadataCompany(String value)
	{
		this.metadataCompany = value;
		this.metadataCompanySet = true;
		this.metadataSet = true;
	}

	public void setMetadataCustomer(String value)
	{
		this.metadataCustomer = value;
		this.metadataCustomerSet = true;
		this.metadataSet = true;
	}

	public void setMetadataCustom01(String value)
	{
		this.metadataCustom01 = value;
		this.metadataCustom01Set = true;
		this.metadataSet = true;
	}

	public void setMetadataCustom02(String value)
	{
		this.metadataCustom02 = value;
		this.metadataCustom02Set = true;
		this.metadataSet = true;
	}

	public void setMetadataNotes(String value)
	{
		this.metadataNotes = value;
		this.metadataNotesSet = true;
		this.metadataSet = true;
	}

	public void setMetadataDate(int value)
	{
		this.metadataDate = value;
		this.metadataDateSet = true;
		this.metadataSet = true;
	}

	public void setMetadataTime(int value)
	{
		this.metadataTime = value;
		this.metadataTimeSet = true;
		this.metadataSet = true;
	}

	public void setMetadataPrintsDue(int value)
	{
		this.metadataPrintsDue = value;
		this.metadataPrintsDueSet = true;
		this.metadataSet = true;
	}

	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setEncryptedTimestamp(String encryptedTimestamp)
	{
		this.encryptedTimestamp = encryptedTimestamp;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	private static String quote(String value)
	{
		return "\"" + value.replace("\"", "'") + "\"";
	}

	private static String esc(String value)
	{
		return StringEscapeUtils.escapeXml11(value);
	}

	/**
	 * Appends one "Name { value }" line per setting that was set.
	 */
	private void writeSettings(StringBuilder sb, String indent)
	{
		if (customJobNameSet)
			sb.append(indent + "CustomJobName { " + quote(customJobName) + " }\n");
		if (mediaSet)
			sb.append(indent + "PrintMedia { " + quote(media) + " }\n");
		if (modeSet)
			sb.append(indent + "PrintMode { " + quote(mode) + " }\n");
		if (copiesSet)
			sb.append(indent + "NumCopies { " + copies + " }\n");
		if (sizeSet)
		{
			sb.append(indent + "ImageWidth { " + width + " }\n");
			sb.append(indent + "ImageHeight { " + height + " }\n");
			if (raster_img_aspect_changed)
				sb.append(indent + "ImageAspectChanged { 1 }\n");
		}
		if (holdForOperatorSet)
			sb.append(indent + "HoldFlags { " + (holdForOperator ? 63 : 0) + " }\n");
		if (deleteAfterProcessingSet)
			sb.append(indent + "ImageCleanup { " + (deleteAfterProcessing ? 1 : 0) + " }\n");
		if (printReflectionSet)
			sb.append(indent + "Reflect { " + (printReflection ? 1 : 0) + " }\n");
		if (archiveSettingSet)
			sb.append(indent + "ArchiveFlag { " + archiveSetting + " }\n");
		if (marksSet)
			sb.append(indent + "RegLines { " + marks + " }\n");
		if (tileDottedOverlapSet)
			sb.append(indent + "OverlapDrawThrough { " + (tileDottedOverlap ? 1 : 0) + " }\n");
		if (overlapMaskSet)
			sb.append(indent + "OverlapMask { " + overlapMask + " }\n");
		if (cropOutlineSet)
			sb.append(indent + "CropOutline { " + (cropOutline ? 1 : 0) + " }\n");
		if (printLabelSet)
			sb.append(indent + "PrintLabelFlag { " + (printLabel ? 1 : 0) + " }\n");
		if (largeTextSet)
			sb.append(indent + "PrintLabelSize { " + (largeText ? 1 : 0) + " }\n");
		if (cutteridSet)
			sb.append(indent + "UseCutPaths { " + cutterid + " }\n");
		if (sendToReadySet)
			sb.append(indent + "SendToReady { " + (sendToReady ? 1 : 0) + " }\n");
		if (rotationSet)
			sb.append(indent + "Rotation { " + rotation + " }\n");
		if (magnificationSet && isPS == 1)
		{
			sb.append(indent + "TemplateMag { " + magnification + " }\n");
			sb.append(indent + "TemplateAspect { " + magAspectRatio + " }\n");
		}
		if (swatchTypeSet)
			sb.append(indent + "SwatchType { " + swatchType + " }\n");
		if (metadataSet)
		{
			if (metadataJobNumberSet)
				sb.append(indent + "MetadataJobNum { " + quote(metadataJobNumber) + " }\n");
			if (metadataCompanySet)
				sb.append(indent + "MetadataCompanyName { " + quote(metadataCompany) + " }\n");
			if (metadataCustomerSet)
				sb.append(indent + "MetadataCustomerName { " + quote(metadataCustomer) + " }\n");
			if (metadataCustom01Set)
				sb.append(indent + "MetadataCustom01 { " + quote(metadataCustom01) + " }\n");
			if (metadataCustom02Set)
				sb.append(indent + "MetadataCustom02 { " + quote(metadataCustom02) + " }\n");
			if (metadataNotesSet)
				sb.append(indent + "MetadataNotes { " + quote(metadataNotes) + " }\n");
			// Date and time are kept as hexadecimal, as in a quickset file
			if (metadataDateSet)
				sb.append(indent + "MetadataDate { " + Integer.toHexString(metadataDate) + " }\n");
			if (metadataTimeSet)
				sb.append(indent + "MetadataTime { " + Integer.toHexString(metadataTime) + " }\n");
			if (metadataPrintsDueSet)
				sb.append(indent + "MetadataPrintsDue { " + metadataPrintsDue + " }\n");
		}
		if (bleedSet)
		{
			sb.append(indent + "Bleed {\n");
			bleedSettings.writeJobBleedSettings(sb);
			sb.append(indent + "}\n");
		}
		if (grommetsSet)
		{
			sb.append(indent + "Grommets {\n");
			writeGrommetSettings(sb);
			sb.append(indent + "}\n");
		}
		if (stitchSet)
		{
			sb.append(indent + "StitchMarks {\n");
			writeStitchSettings(sb);
			sb.append(indent + "}\n");
		}
	}

	private void writeGrommetSettings(StringBuilder sb)
	{
		Grommets g = grommets;
		if (g.grommetSizeSet) sb.append("   Size { " + g.grommetSize + " }\n");
		if (g.grommetTypeSet) sb.append("   Type { " + g.grommetType + " }\n");
		if (g.grommetPlaceSet) sb.append("   InBleedArea { " + g.grommetPlace + " }\n");
		if (g.grommetLineTypeSet) sb.append("   LineType { " + g.grommetLineType + " }\n");
		if (g.grommetLineThicknessSet) sb.append("   LineWidth { " + g.grommetLineThickness + " }\n");
		if (g.grommetLineColorSet) sb.append("   LineColor { " + g.grommetLineColor + " }\n");
		if (g.grommetDotLengthSet) sb.append("   LineLength { " + g.grommetDotLength + " }\n");
		if (g.grommetGapLengthSet) sb.append("   GapLength { " + g.grommetGapLength + " }\n");
		if (g.grommetTopEnabledSet) sb.append("   TopEnabled { " + g.grommetTopEnabled + " }\n");
		if (g.grommetTopTypeSet) sb.append("   TopType { " + g.grommetTopType + " }\n");
		if (g.grommetTopQuantitySet) sb.append("   TopQuantity { " + g.grommetTopQuantity + " }\n");
		if (g.grommetTopSpacingSet) sb.append("   TopSpacing { " + g.grommetTopSpacing + " }\n");
		if (g.grommetTopOffsetSet) sb.append("   TopOffset { " + g.grommetTopOffset + " }\n");
		if (g.grommetBottomEnabledSet) sb.append("   BottomEnabled { " + g.grommetBottomEnabled + " }\n");
		if (g.grommetBottomTypeSet) sb.append("   BottomType { " + g.grommetBottomType + " }\n");
		if (g.grommetBottomQuantitySet) sb.append("   BottomQuantity { " + g.grommetBottomQuantity + " }\n");
		if (g.grommetBottomSpacingSet) sb.append("   BottomSpacing { " + g.grommetBottomSpacing + " }\n");
		if (g.grommetBottomOffsetSet) sb.append("   BottomOffset { " + g.grommetBottomOffset + " }\n");
		if (g.grommetLeftEnabledSet) sb.append("   LeftEnabled { " + g.grommetLeftEnabled + " }\n");
		if (g.grommetLeftTypeSet) sb.append("   LeftType { " + g.grommetLeftType + " }\n");
		if (g.grommetLeftQuantitySet) sb.append("   LeftQuantity { " + g.grommetLeftQuantity + " }\n");
		if (g.grommetLeftSpacingSet) sb.append("   LeftSpacing { " + g.grommetLeftSpacing + " }\n");
		if (g.grommetLeftOffsetSet) sb.append("   LeftOffset { " + g.grommetLeftOffset + " }\n");
		if (g.grommetRightEnabledSet) sb.append("   RightEnabled { " + g.grommetRightEnabled + " }\n");
		if (g.grommetRightTypeSet) sb.append("   RightType { " + g.grommetRightType + " }\n");
		if (g.grommetRightQuantitySet) sb.append("   RightQuantity { " + g.grommetRightQuantity + " }\n");
		if (g.grommetRightSpacingSet) sb.append("   RightSpacing { " + g.grommetRightSpacing + " }\n");
		if (g.grommetRightOffsetSet) sb.append("   RightOffset { " + g.grommetRightOffset + " }\n");
	}

	private void writeStitchSettings(StringBuilder sb)
	{
		StitchMarks s = stitchMarks;
		if (s.stitchLineTypeSet) sb.append("   LineType { " + s.stitchLineType + " }\n");
		if (s.stitchLineThicknessSet) sb.append("   LineWidth { " + s.stitchLineThickness + " }\n");
		if (s.stitchLineColorSet) sb.append("   LineColor { " + s.stitchLineColor + " }\n");
		if (s.stitchLineLengthSet) sb.append("   LineLength { " + s.stitchLineLength + " }\n");
		if (s.stitchGapLengthSet) sb.append("   GapLength { " + s.stitchGapLength + " }\n");
		if (s.stitchInImageSet) sb.append("   InImageArea { " + s.stitchInImage + " }\n");
		if (s.stitchInBleedSet) sb.append("   InBleedArea { " + s.stitchInBleed + " }\n");
		if (s.stitchInTrimSet) sb.append("   InTrimArea { " + s.stitchInTrim + " }\n");
		if (s.stitchLinesSet)
		{
			// An empty list clears the lines
			sb.append("   Lines {");
			if (s.stitchLines != null)
			{
				for (Pair<String, Double> line : s.stitchLines)
					sb.append(" { " + quote(line.getKey()) + " " + line.getValue() + " }");
			}
			sb.append(" }\n");
		}
	}

	/**
	 * Returns a JobModify request carrying the settings that were set, or an empty string when
	 * none was set.
	 */
	public String createJobModifyRequest(String jobName)
	{
		StringBuilder settings = new StringBuilder();
		writeSettings(settings, "  ");
		if (settings.length() == 0)
			return "";

		StringBuilder builder = new StringBuilder();
		builder.append("Request {\n");
		builder.append(" JobModify { " + jobName + " AutoSrvUsr ");
		builder.append(" Settings {\n");
		builder.append(settings);
		builder.append(" } }\n");
		builder.append("}\n");
		return builder.toString();
	}

	/**
	 * Returns the OEM job ticket that submits the job's image with the settings that were set.
	 */
	public String createOEMJobSubmission()
	{
		StringBuilder builder = new StringBuilder("OEM_Job_File {\n");
		builder.append("  JobSettings {\n");
		if (imagePath != null)
			builder.append("    ImagePath {  " + quote(imagePath) + " }\n");
		writeSettings(builder, "    ");
		if (timestamp != null)
			builder.append("    TimeStamp { " + quote(timestamp.trim()) + " }\n");
		if (encryptedTimestamp != null)
			builder.append("    EncryptedTimeStamp { " + quote(encryptedTimestamp.trim()) + " }\n");
		if (extra != null)
			builder.append("    ExtraData { " + quote(extra.trim()) + " }\n");
		builder.append("  }\r\n");
		builder.append("}");
		return builder.toString();
	}

	public String writeShortJobXML(String baseURI, boolean showJobStatus)
	{
		return writeShortJobXML(baseURI, showJobStatus, false, false);
	}

	public String writeShortJobXML(String baseURI, boolean showJobStatus, boolean showPreviewMod)
	{
		return writeShortJobXML(baseURI, showJobStatus, showPreviewMod, false);
	}

	/**
	 * Writes the job as a job element with its links below baseURI.
	 *
	 * @param showJobStatus adds the queue status
	 * @param showPreviewMod adds the modification time of the job's preview
	 * @param showPrinter adds the printer and the pooled device
	 */
	public String writeShortJobXML(String baseURI, boolean showJobStatus, boolean showPreviewMod, boolean showPrinter)
	{
		StringBuilder sb = new StringBuilder();
		String jobURI = baseURI + "/" + EncodingUtils.encode(name);
		sb.append("<job name=\"" + esc(name) + "\" uri=\"" + esc(jobURI) + "\" guiduri=\"" + esc(baseURI + "/" + EncodingUtils.encode(guid)) + "\">\n");
		sb.append("\t<id job_name=\"" + esc(name) + "\" guid=\"" + esc(guid) + "\"/>\n");
		sb.append("\t<name>" + esc(name) + "</name>\n");
		sb.append("\t<guid>" + esc(guid) + "</guid>\n");
		if (showPrinter)
		{
			sb.append("\t<printer>" + esc(printer) + "</printer>\n");
			sb.append("\t<print_pooling_device>" + esc(print_pooling_device) + "</print_pooling_device>\n");
		}
		if (showJobStatus)
			sb.append("\t<status>" + esc(status) + "</status>\n");
		if (showPreviewMod)
		{
			long ts = PreviewTimestampCache.getInstance().getPreviewTimestamp(printer + "_" + name + ".jpg");
			sb.append("\t" + DateUtils.getXmlNodeForTimestamp("preview_mod", ts) + "\n");
		}
		sb.append("\t<preview uri=\"" + esc(jobURI + "/preview") + "\"/>\n");
		sb.append("\t<custom_job_name>" + esc(customJobName) + "</custom_job_name>\n");
		sb.append("\t<media>" + esc(media) + "</media>\n");
		sb.append("\t<mode>" + esc(mode) + "</mode>\n");
		sb.append("\t<is_ps>" + isPS + "</is_ps>\n");
		sb.append("\t<width>" + width + "</width>\n");
		sb.append("\t<height>" + height + "</height>\n");
		sb.append("\t<copies>" + copies + "</copies>\n");
		sb.append("\t<hold_for_operator>" + holdForOperator + "</hold_for_operator>\n");
		sb.append("\t<delete_after_processing>" + deleteAfterProcessing + "</delete_after_processing>\n");
		sb.append("\t<print_reflection>" + printReflection + "</print_reflection>\n");
		sb.append("\t<archive_setting>" + archiveSetting + "</archive_setting>\n");
		sb.append("\t<registration_marks>" + (marks == 1 || marks == 3) + "</registration_marks>\n");
		sb.append("\t<crop_marks>" + (marks == 1 || marks == 2) + "</crop_marks>\n");
		sb.append("\t<overlap_marks top=\"" + ((overlapMask & 1) == 0) + "\" bottom=\"" + ((overlapMask & 2) == 0)
				+ "\" left=\"" + ((overlapMask & 4) == 0) + "\" right=\"" + ((overlapMask & 8) == 0) + "\">"
				+ tileDottedOverlap + "</overlap_marks>\n");
		sb.append("\t<crop_outline>" + cropOutline + "</crop_outline>\n");
		sb.append("\t<print_label>" + printLabel + "</print_label>\n");
		sb.append("\t<large_text>" + largeText + "</large_text>\n");
		sb.append("\t<cutterid>" + cutterid + "</cutterid>\n");
		sb.append("\t<send_to_ready>" + sendToReady + "</send_to_ready>\n");
		sb.append("\t<rotation>" + rotation + "</rotation>\n");
		if (isPS == 1)
		{
			sb.append("\t<ps_magnification scale=\"" + magnification + "\" aspect=\"" + magAspectRatio + "\"/>\n");
			sb.append("\t<magnification x=\"" + magX + "\" y=\"" + magY + "\"/>\n");
		}
		sb.append("\t<swatch_type>" + swatchType + "</swatch_type>\n");
		sb.append("\t<meta_job_num>" + esc(metadataJobNumber) + "</meta_job_num>\n");
		sb.append("\t<meta_company>" + esc(metadataCompany) + "</meta_company>\n");
		sb.append("\t<meta_customer>" + esc(metadataCustomer) + "</meta_customer>\n");
		sb.append("\t<meta_custom01>" + esc(metadataCustom01) + "</meta_custom01>\n");
		sb.append("\t<meta_custom02>" + esc(metadataCustom02) + "</meta_custom02>\n");
		sb.append("\t<meta_notes>" + esc(metadataNotes) + "</meta_notes>\n");
		String dateStr = metadataDateSet ? String.format("%d-%02d-%02d", DateUtils.GetIntDateYear(metadataDate),
				DateUtils.GetIntDateMonth(metadataDate), DateUtils.GetIntDateDay(metadataDate)) : "";
		String timeStr = metadataTimeSet ? String.format("%02d:%02d:%02d", DateUtils.GetIntTimeHour(metadataTime),
				DateUtils.GetIntTimeMinute(metadataTime), DateUtils.GetIntTimeSecond(metadataTime)) : "";
		sb.append("\t<meta_date>" + dateStr + "</meta_date>\n");
		sb.append("\t<meta_time>" + timeStr + "</meta_time>\n");
		sb.append("\t<meta_prints_due>" + metadataPrintsDue + "</meta_prints_due>\n");
		if (bleedSet)
			bleedSettings.writeBleedXML(sb);
		if (grommetsSet)
			writeGrommetsXML(sb);
		if (stitchSet)
			writeStitchXML(sb);
		sb.append("</job>\n");
		return sb.toString();
	}

	private void writeGrommetsXML(StringBuilder sb)
	{
		Grommets g = grommets;
		sb.append("\t<grommets size=\"" + g.grommetSize + "\" style=\"" + g.grommetType + "\" inBleedArea=\"" + g.grommetPlace + "\">\n");
		sb.append("\t\t<lineStyle type=\"" + g.grommetLineType + "\" width=\"" + g.grommetLineThickness + "\" color=\"" + g.grommetLineColor
				+ "\" lineLength=\"" + g.grommetDotLength + "\" gapLength=\"" + g.grommetGapLength + "\"/>\n");
		writeGrommetEdgeXML(sb, "top", g.grommetTopEnabled, g.grommetTopType, g.grommetTopSpacing, g.grommetTopQuantity, g.grommetTopOffset);
		writeGrommetEdgeXML(sb, "bottom", g.grommetBottomEnabled, g.grommetBottomType, g.grommetBottomSpacing, g.grommetBottomQuantity, g.grommetBottomOffset);
		writeGrommetEdgeXML(sb, "left", g.grommetLeftEnabled, g.grommetLeftType, g.grommetLeftSpacing, g.grommetLeftQuantity, g.grommetLeftOffset);
		writeGrommetEdgeXML(sb, "right", g.grommetRightEnabled, g.grommetRightType, g.grommetRightSpacing, g.grommetRightQuantity, g.grommetRightOffset);
		sb.append("\t</grommets>\n");
	}

	private static void writeGrommetEdgeXML(StringBuilder sb, String edge, int enabled, int type, double spacing, int quantity, double offset)
	{
		// The value is a spacing for type 0 and a quantity for type 1
		String value = type == 1 ? String.valueOf(quantity) : String.valueOf(spacing);
		sb.append("\t\t<" + edge + " enabled=\"" + enabled + "\" type=\"" + type + "\" value=\"" + value + "\" offset=\"" + offset + "\"/>\n");
	}

	private void writeStitchXML(StringBuilder sb)
	{
		StitchMarks s = stitchMarks;
		sb.append("\t<stitch_marks>\n");
		sb.append("\t\t<lineStyle type=\"" + s.stitchLineType + "\" width=\"" + s.stitchLineThickness + "\" color=\"" + s.stitchLineColor
				+ "\" lineLength=\"" + s.stitchLineLength + "\" gapLength=\"" + s.stitchGapLength
				+ "\" inImageArea=\"" + (s.stitchInImage == 1) + "\" inBleedArea=\"" + (s.stitchInBleed == 1)
				+ "\" inTrimArea=\"" + (s.stitchInTrim == 1) + "\"/>\n");
		if (s.stitchLines != null)
		{
			sb.append("\t\t<lines>\n");
			for (Pair<String, Double> line : s.stitchLines)
				sb.append("\t\t\t<line align=\"" + esc(line.getKey()) + "\" distance=\"" + line.getValue() + "\"/>\n");
			sb.append("\t\t</lines>\n");
		}
		sb.append("\t</stitch_marks>\n");
	}
}
