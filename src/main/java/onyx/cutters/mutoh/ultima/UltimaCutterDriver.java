package onyx.cutters.mutoh.ultima;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.BufferedPort;
import onyx.comm.FolderPort;
import onyx.comm.IPort;
import onyx.comm.PortType;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutRegMark;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.impl.basic.BasicCutterDriver;
import onyx.cutters.languages.mhgl2.MHGL2;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.LineUtils;

public class UltimaCutterDriver extends BasicCutterDriver
{
	private boolean interrupted;

	private MHGL2 language;

	private AffineTransform pointTransformer;

	private boolean isPortOpen;

	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;

	private String[] LinePatternSettings;

	private boolean forwardJob = false;

	private Point priorEnd = new Point();

	private CutAlignmentMethod alignment;

	public UltimaCutterDriver(IPort port, ICutterSetting cutterSetting,
			ICutJobSetting jobSetting,
			Collection<ICutLayerSetting> layerSettings, boolean converted)
	{
		super(port, cutterSetting, jobSetting, layerSettings, converted);

		this.language = new MHGL2();

		// Folder ports are used directly while other ports are wrapped in a BufferedPort, so
		// writes to a device pass through the buffer and need the flushes made later.
		if (port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);

		this.pointTransformer = new AffineTransform();
	}

	public void setRotation(Rotate rotation)
	{
		this.rotation = rotation;
	}

	@Override
	public void open(ICutFile cutfile) throws IOException, CutterException,
			InterruptedException
	{

		int pos;

		UltimaCutJobSetting jobSettings = (UltimaCutJobSetting) getJobSetting();

		Collection<ICutRegMark> regMarks = new LinkedList<ICutRegMark>();

		AffineTransform tm1 = new AffineTransform();
		AffineTransform tm2 = new AffineTransform();

		if (rotation == ICutterDriver.Rotate.ROTATE_0)
		{
			// Only the default rotation turns the file by 180 degrees before the alignment offsets
			// are taken.
			tm1.rotate(Math.PI);
		}

		alignment = cutfile.getAlignment();
		LinePatternSettings = new String[8];
		for (int ii = 0; ii < 8; ii++)
		{
			LinePatternSettings[ii] = new String();
		}

		// Gets the registration marks
		regMarks = cutfile.getRegistrationMarks();

		try
		{
			// Used to determine what type of port is used (ie serial,
			// ethernet...)
			if (port.type() == PortType.RS232)
			{
				port.close();
			}
			else if (port.type() == PortType.Folder)
			{
				String pathSuffix;
				pathSuffix = cutfile.getFileName();
				if (pathSuffix.indexOf('_') >= 0)
					pathSuffix = pathSuffix.substring(pathSuffix.indexOf('_'));
				((FolderPort) port).setFile(cutfile.getJobName() + "_MF"
						+ pathSuffix + ".plt");
				// Folder and file output only stores the job, so forwardJob turns off the sleeps
				// that pace a live cutter.
				forwardJob = true;
			}
			else if (port.type() == PortType.FILE)
				forwardJob = true;

			port.open();
			isPortOpen = true;

			// No alignment
			if (alignment == CutAlignmentMethod.NONE)
			{
				Rectangle frame = new Rectangle();
				frame.x = 0;
				frame.y = 0;
				frame.width = cutfile.getWidth_mm();
				frame.height = cutfile.getHeight_mm();

				language.init(port);

				// send the entire file to the cutter as is.
				cut(cutfile, frame);

			}
			// Manual alignment
			else if (alignment == CutAlignmentMethod.MANUAL)
			{
				cutfile = cutfile.createTransformedCutFile(tm1);

				ICutRegMark markTranslate = CutFileUtils.getTopLeftMark(cutfile);

				tm2.translate(-markTranslate.x(), -markTranslate.y());

				cutfile = cutfile.createTransformedCutFile(tm2);

				markTranslate = CutFileUtils.getTopLeftMark(cutfile);

				regMarks = cutfile.getRegistrationMarks();

				LinkedList<ICutRegMark> segmented;

				ICutRegMark[] regMarkArr;
				Rectangle frame = new Rectangle();
				Point regA = new Point();
				Point regB = new Point();

				language.init(port);

				if (port.type() != PortType.Folder)
					language.sendProgramStepSetting();

				// With totalSize 0 every mark is sorted by parity alone, and the first two entries
				// of the result become the frame corners; fewer than two usable marks makes the
				// indexing below fail.
				segmented = createSegmentList(regMarks, 0);
				regMarkArr = segmented
						.toArray(new ICutRegMark[0]);

				// regA is the origin and regB the opposite corner, so the frame width and height
				// are the distance between the two marks.
				regA.x = regMarkArr[1].x();
				regA.y = regMarkArr[1].y();

				regB.x = regMarkArr[0].x();
				regB.y = regMarkArr[0].y();

				frame.x = regA.x;
				frame.y = regA.y;
				frame.width = regB.x - regA.x;
				frame.height = regB.y - regA.y;

				if (alignment == CutAlignmentMethod.MANUAL
						|| jobSettings.manualTargeting)
					language.useManualAlignment(regB, regA);

				if (jobSettings != null && jobSettings.laserPlotting)
				{
					language.enableLaser();
				}

				// Uses the job's own settings unless the cutter defaults are
				// chosen
				if (!jobSettings.UseCutterDefault)
				{
					language.sendAccelerationSetting(jobSettings.acceleration);
					language.sendForceSetting(jobSettings.force);
					language.sendSpeedSetting(jobSettings.speed);

					// sets the tool and lifts the pen up to set it.
					if (jobSettings.Tool > 0)
					{
						language.PenUp(true);
						language.setCuttingTool(jobSettings.Tool);
					}
				}
				else
				{
					language.sendAccelerationSetting();
					language.sendForceSetting();
					language.sendSpeedSetting();
					// sets the tool and lifts the pen up to set it.
					if (jobSettings.Tool > 0)
					{
						language.PenUp(true);
						language.setCuttingTool(jobSettings.Tool);
					}
				}

				// Sets the designated pattern for the cut job
				if (jobSettings.Pattern)
				{
					for (pos = 0; pos < 8; pos++)
					// Checks to make sure the pattern has not already been set
					{
						// If it has already been set break.
						if (LinePatternSettings[pos] == jobSettings.getName())
						{
							break;
						}

						// If the position is free
						else if (LinePatternSettings[pos].isEmpty())
						{
							// set the position
							LinePatternSettings[pos] = jobSettings.getName();
							break;
						}
					}
				}

				cut(cutfile, frame);
			}
			// Automatic alignment
			else if (alignment == CutAlignmentMethod.AUTOMATIC)
			{
				// If the port is bi-directional then check the media
				if (port.isBiDirectional())
				{
					language.checkMedia(port);

					int poll = 0;
					String reply = "";

					// The reply starts empty, so this loop body never runs as written; checkMedia
					// is sent but no answer is read.
					while (reply.length() != 0 && poll < 500)
					{
						reply = new ByteString(port.read()).toString();

						// interrupt check
						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						Thread.sleep(100);
						poll++;
					}
				}

				// Inspects the registrations and sends the cutter into
				// automatic
				// mode.

				String reply = "";
				PortType type = port.type();
				char RegistMark = ' ';
				char RegMarkPos = '0';
				int poll = 0;
				int rStatusReg = 0;
				int frames;

				int noRegMarksFound = 0;

				if (!forwardJob)
				{

					language.initMultiframe(port, true);

					if (port.type() != PortType.Folder)
						language.sendProgramStepSetting();

					// Preset reply used when the port cannot answer; its third to last character
					// is read further down to choose the frame order.
					reply = " % A L 5 ,  0 0 5 6 9 0 0 9  , 0 ;";

					// Position of the status character in the reply
					if (type == PortType.RS232)
					{
						// The status character sits at a different offset in the reply depending
						// on the port: index 3 for serial, index 7 otherwise.
						rStatusReg = 3;
					}

					else
					{
						rStatusReg = 7;
					}

					// If the port is bi-directional
					if (port.isBiDirectional())
					{
						reply = "";

						// Waits for the cutter to report its status
						while (RegistMark != '5' && poll < 500)
						{
							reply = new ByteString(port.read()).toString();
							if (reply.length() > rStatusReg)
							{
								RegistMark = reply.charAt(rStatusReg);
							}
							if (Thread.currentThread().isInterrupted())
							{
								throw new InterruptedException("Cut interrupted");

							}
							else if (RegistMark == 'E')
							{
								throw new InterruptedException("Media Error");

							}
							Thread.sleep(100);
							poll++;
						}
						;
					}
				}
				else
				{

					language.initMultiframe(port, false);

					if (port.type() != PortType.Folder)
						language.sendProgramStepSetting();

				}
				if (reply.length() > 2)
				{
					// The third character from the end decides the frame order: '0' cuts frames
					// last to first, '1' first to last, and anything else keeps the first to last
					// order.
					RegMarkPos = reply.charAt(reply.length() - 3);
				}
				else
				{
					RegMarkPos = '0';
				}

				// Selects the order in which the frames are cut
				if (RegMarkPos == '0')
				{
					noRegMarksFound = 1;
				}
				else if (RegMarkPos == '1')
				{
					noRegMarksFound = 0;
				}

				// Short wait before the multiframe alignment starts
				if (port.isBiDirectional() && type != PortType.RS232)
				{
					poll = 0;
					while (poll < 50)
					{
						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						if (!forwardJob)
						{
							Thread.sleep(100);
						}

						poll++;
					}
				}

				int mfContours = regMarks.size();

				// Two of the marks are not part of any frame and each frame uses two more.
				// Example: 8 marks give (8 - 2) / 2 = 3 frames; fewer than 4 marks give 0 frames
				// and the loops below do nothing.
				frames = (mfContours - 2) / 2;

				Collection<ICutRegMark> newRegMarks;

				ICutFile cropCutFile;

				// Frames are cut from the last to the first
				if (noRegMarksFound == 1)
				{

					cropCutFile = cutfile.createTransformedCutFile(tm1);

					ICutRegMark markTranslate = CutFileUtils
							.getTopLeftMark(cropCutFile);

					tm2.translate(-markTranslate.x(), -markTranslate.y());

					cropCutFile = cropCutFile.createTransformedCutFile(tm2);

					markTranslate = CutFileUtils.getTopLeftMark(cropCutFile);

					newRegMarks = cropCutFile.getRegistrationMarks();

				}
				// Frames are cut from the first to the last
				else
				{
					cropCutFile = cutfile.createTransformedCutFile(tm1);

					ICutRegMark markTranslate = CutFileUtils
							.getTopLeftMark(cropCutFile);

					tm2.translate(-markTranslate.x(), -markTranslate.y());

					cropCutFile = cropCutFile.createTransformedCutFile(tm2);

					markTranslate = CutFileUtils.getTopLeftMark(cropCutFile);

					newRegMarks = cropCutFile.getRegistrationMarks();

				}

				int setstep = 0;
				int lpos;

				ICutRegMark[] regMarkArr;

				LinkedList<ICutRegMark> regMarkList;

				Rectangle frameReg = new Rectangle();

				Point regA = new Point();

				// Automatically aligns the multiframes
				language.useAutomaticMultiframeAlignment(frames);

				int j;

				// Frames are cut from the last to the first
				if (noRegMarksFound == 1)
				{

					// Passing the full mark count makes createSegmentList keep the first and last
					// marks and skip the second and second to last, so regMarkArr holds pairs at
					// indexes 2*lpos and 2*lpos+1.
					regMarkList = createSegmentList(newRegMarks, mfContours);
					regMarkArr = regMarkList
							.toArray(new ICutRegMark[0]);

					frameReg = new Rectangle();

					Point pointTo = new Point();
					Point pointFrom = new Point();

					// For each frame, last to first
					for (lpos = frames - 1; lpos >= 0; lpos--)
					{
						// j = 2 * lpos indexes the first mark of this frame's pair; for lpos 2
						// that is entries 4 and 5.
						j = lpos << 1;

						pointTransformer.transform(regMarkArr[j + 1]
								.getPoint(), pointTo);
						pointTransformer.transform(regMarkArr[j].getPoint(),
								pointFrom);

						int pointToX = pointTo.x;
						int pointToY = pointTo.y;

						int pointFromX = pointFrom.x;
						int pointFromY = pointFrom.y;

						int oldX = regMarkArr[j + 1].x();
						int oldY = regMarkArr[j + 1].y();
						regA.x = regMarkArr[j].x();
						regA.y = regMarkArr[j].y();

						// The frame runs from mark j+1 to mark j here, while the forward loop
						// below uses the opposite corner as origin; width and height are negative
						// if the marks are ordered the other way.
						frameReg.x = oldX;
						frameReg.y = oldY;
						frameReg.width = regA.x - oldX;
						frameReg.height = regA.y - oldY;

						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}

						// Sends the multiframe stop command
						if (lpos == 0)
						{
							// The argument is the count of frames already sent, frames - lpos - 1,
							// which is the same value passed to endMultiFrame for this frame.
							language.stopMultiFrame(frames - lpos - 1);
							// setstep marks the frame after which no status reply is awaited and
							// the blade is parked on the registration mark instead.
							setstep = 1;
						}

						// Sends the multiframe start command
						else if (lpos + 1 == frames)
						{
							language.startMultiFrame();

							// Sends the multiframe body command
						}
						else
						{
							language.normalMultiFrame(frames - lpos - 1);
						}

						language.addMultiFrameSegment(pointToX, pointToY,
								pointFromX, pointFromY);

						// Waits for the cutter
						if (port.isBiDirectional() && type != PortType.RS232)
						{
							poll = 0;
							while (poll < 200)
							{
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException(
											"Cut interrupted");
								}
								if (!forwardJob)
								{
									// Each of the 200 polls sleeps 100 ms per frame, so with 3
									// frames this waits about 60 seconds.
									Thread.sleep(frames * 100);
								}

								poll++;
							}
						}

						// Should the laser be enabled
						if (jobSettings != null && jobSettings.laserPlotting)
						{
							language.enableLaser();
						}

						// Uses the job's own settings unless the cutter
						// defaults are chosen
						if (jobSettings != null && !jobSettings.UseCutterDefault)
						{
							language.sendAccelerationSetting(jobSettings.acceleration);
							language.sendForceSetting(jobSettings.force);
							language.sendSpeedSetting(jobSettings.speed);

							// sets the tool and lifts the pen up to set it.
							if (jobSettings.Tool > 0)
							{
								language.PenUp(true);
								language.setCuttingTool(jobSettings.Tool);
							}
						}
						else
						{
							language.sendAccelerationSetting();
							language.sendForceSetting();
							language.sendSpeedSetting();
							// sets the tool and lifts the pen up to set it.
							if (jobSettings.Tool > 0)
							{
								language.PenUp(true);
								language.setCuttingTool(jobSettings.Tool);
							}
						}

						// Sets the line pattern
						if (jobSettings.Pattern)
						{
							for (pos = 0; pos < 8; pos++)
							{
								if (LinePatternSettings[pos] == jobSettings
										.getName())
								{
									break;
								}
								else if (LinePatternSettings[pos].isEmpty())
								{
									LinePatternSettings[pos] = jobSettings
											.getName();
									break;
								}
							}
						}

						cut(cropCutFile, frameReg);

						// moves the blade to the registration mark
						if (setstep != 0)
						{

							language.moveToCRLF(pointTo, false);

						}

						// Ends the multiframes
						language.endMultiFrame(frames - lpos - 1);

						// If port is bi-directional, wait for the status reply
						if (port.isBiDirectional() && type != PortType.RS232 && setstep == 0)
						{
							poll = 0;

							RegistMark = ' ';
							// Polls until the status character reads '5' or 1000 reads pass; an
							// 'E' in that position ends the job as a media error.
							while (RegistMark != '5' && poll < 1000)
							{

								reply = new ByteString(port.read()).toString();
								if (reply.length() > rStatusReg)
								{
									RegistMark = reply.charAt(rStatusReg);
								}
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException(
											"Cut interrupted");
								}
								else if (RegistMark == 'E')
								{
									throw new InterruptedException(
											"Media Error");
								}
								if (!forwardJob)
								{
									Thread.sleep(100);
								}
								poll++;
							}
						}
						else
						{
							if (!forwardJob)
							{
								// With no status channel to wait on, a fixed 10 second pause
								// stands in for the cutter finishing the frame.
								Thread.sleep(10000);
							}
						}
					}
					;
				}
				// Frames are cut from the first to the last
				else
				{

					regMarkList = createSegmentList(newRegMarks, mfContours);
					regMarkArr = regMarkList
							.toArray(new ICutRegMark[0]);

					frameReg = new Rectangle();
					Point pointTo = new Point();
					Point pointFrom = new Point();

					// For each frame, first to last
					for (lpos = 0; lpos < frames; lpos++)
					{
						j = lpos << 1;

						pointTransformer.transform(regMarkArr[j].getPoint(),
								pointTo);
						pointTransformer.transform(regMarkArr[j + 1]
								.getPoint(), pointFrom);

						int pointToX = pointTo.x;
						int pointToY = pointTo.y;

						int pointFromX = pointFrom.x;
						int pointFromY = pointFrom.y;

						int oldX = regMarkArr[j].x();
						int oldY = regMarkArr[j].y();
						regA.x = regMarkArr[j + 1].x();
						regA.y = regMarkArr[j + 1].y();

						frameReg.x = regA.x;
						frameReg.y = regA.y;
						frameReg.width = oldX - regA.x;
						frameReg.height = oldY - regA.y;

						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}

						// Sends the multiframe stop command
						if (lpos == 0)
						{
							language.stopMultiFrame(frames - lpos - 1);
							// Sends the multiframe start command
						}
						else if (lpos + 1 == frames)
						{

							language.startMultiFrame();
							setstep = 1;
							// Sends the multiframe body command
						}
						else
						{
							language.normalMultiFrame(frames - lpos - 1);
						}

						language.addMultiFrameSegment(pointFromX, pointFromY,
								pointToX, pointToY);

						// Waits for the cutter
						if (port.isBiDirectional() && type != PortType.RS232)
						{
							poll = 0;
							while (poll < 200)
							{
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException(
											"Cut interrupted");
								}
								if (!forwardJob)
								{
									Thread.sleep(frames * 100);
								}

								poll++;
							}
						}

						// Should the laser be enabled
						if (jobSettings != null && jobSettings.laserPlotting)
						{
							language.enableLaser();
						}

						// Uses the job's own settings unless the cutter
						// defaults are chosen
						if (!jobSettings.UseCutterDefault)
						{
							language.sendAccelerationSetting(jobSettings.acceleration);
							language.sendForceSetting(jobSettings.force);
							language.sendSpeedSetting(jobSettings.speed);

							// sets the tool and lifts the pen up to set it.
							if (jobSettings.Tool > 0)
							{
								language.PenUp(true);
								language.setCuttingTool(jobSettings.Tool);
							}
						}
						else
						{
							language.sendAccelerationSetting();
							language.sendForceSetting();
							language.sendSpeedSetting();
							// sets the tool and lifts the pen up to set it.
							if (jobSettings.Tool > 0)
							{
								language.PenUp(true);
								language.setCuttingTool(jobSettings.Tool);
							}
						}

						// Sets the line pattern
						if (jobSettings.Pattern)
						{
							for (pos = 0; pos < 8; pos++)
							{
								if (LinePatternSettings[pos] == jobSettings
										.getName())
								{
									break;
								}
								else if (LinePatternSettings[pos].isEmpty())
								{
									LinePatternSettings[pos] = jobSettings
											.getName();
									break;
								}
							}
						}

						cut(cropCutFile, frameReg);

						// moves the blade to the registration mark
						if (setstep != 0)
						{

							language.moveToCRLF(pointTo, false);

						}

						// Ends the multiframes
						language.endMultiFrame(frames - lpos - 1);

						// If port is bi-directional, wait for the status reply
						if (port.isBiDirectional() && type != PortType.RS232 && setstep == 0)
						{
							poll = 0;

							RegistMark = ' ';
							while (RegistMark != '5' && poll < 1000)
							{

								reply = new ByteString(port.read()).toString();
								if (reply.length() > rStatusReg)
								{
									RegistMark = reply.charAt(rStatusReg);
								}
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException(
											"Cut interrupted");
								}
								else if (RegistMark == 'E')
								{
									throw new InterruptedException(
											"Media Error");
								}
								if (!forwardJob)
								{
									Thread.sleep(100);
								}
								poll++;
							}
						}
						else
						{
							if (!forwardJob)
							{
								Thread.sleep(10000);
							}
						}

					}
					;
				}

				if (!forwardJob)
				{
					// Waits 3 seconds per frame before and after ending the alignment, so a 4
					// frame job waits 12 seconds each time; forwarded jobs skip the waits.
					Thread.sleep(frames * 3000);
				}

				language.setCuttingTool(0);

				language.endAutomaticMultiframeAlignment(frames);

				if (!forwardJob)
				{
					Thread.sleep(frames * 3000);
				}

			}
		}
		catch (InterruptedException e)
		{
			// Closes the port before rethrowing, so an interrupted open never leaves the port
			// held.
			cleanup();
			interrupted = true;
			throw e;
		}

	}

	public void cut(ICutPath cutPath) throws IOException, CutterException,
			InterruptedException
	{
	}

	@Override
	public void cut(ICutFile cutfile) throws IOException, CutterException,
			InterruptedException
	{
		try
		{
			Collection<ICutLayer> lays = cutfile.getLayers();
			for (ICutLayer layer : lays)
			{
				this.cut(layer);
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	@Override
	public void cut(ICutLayer layer) throws IOException, CutterException,
			InterruptedException
	{
		try
		{
			Collection<ICutPath> cuts = layer.getPaths();
			for (ICutPath cut : cuts)
			{
				this.cut(cut);
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void cut(ICutFile cutfile, Rectangle frame) throws IOException,
			CutterException, InterruptedException
	{
		try
		{
			Collection<ICutLayer> lays = cutfile.getLayers();
			for (ICutLayer layer : lays)
			{
				this.cut(layer, frame);
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void cut(ICutLayer cutlayer, Rectangle frame) throws IOException,
			CutterException, InterruptedException
	{
		UltimaCutLayerSetting layerSettings = (UltimaCutLayerSetting) this
				.getLayerSetting();

		try
		{
			Collection<ICutPath> cuts = cutlayer.getPaths();

			for (ICutPath cut : cuts)
			{
				// Cuts the path
				this.cut(cut, frame);
				// Flushes after every path so buffered commands reach the cutter path by path
				// rather than all at the end.
				language.flush();
			}
			if (layerSettings != null && layerSettings.Pattern)
				language.resetUserLine();
		}
		catch (Exception e)
		{
			if (e instanceof InterruptedException)
			{
				interrupted = true;
				throw (InterruptedException) e;
			}
			else if (e instanceof IOException)
			{
				throw (IOException) e;
			}
			else
			{
				// Any other exception is cast to CutterException, which throws ClassCastException
				// for a type that is neither.
				throw (CutterException) e;
			}
		}
	}

	public void cut(ICutPath cutPath, Rectangle crop) throws IOException,
			CutterException, InterruptedException
	{
		try
		{

			Point pathFrom = new Point();
			Point pathTo = new Point();

			Point pointTo = new Point();
			Point pointFrom = new Point();

			Line2D path = new Line2D.Double(pointTo, pointFrom);

			Line2D cutLine = new Line2D.Double(pathTo, pathFrom);

			/*
			 * Curves are not supported by this driver, so the flattened
			 * segments are used
			 */
			Collection<IPathSegment> pathSegments = (driverSupports(SupportedFeature.CURVES)) ? cutPath
					.getPathSegments() : cutPath.getPathSegmentsFlattened();
			for (IPathSegment pathSegment : pathSegments)
			{
				if (pathSegment.getSegmentType() == IPathSegment.Type.MOVE_TO)
				{
					// Do nothing
				}
				else
				{
					if (pathSegment.getSegmentType() == IPathSegment.Type.LINE_TO)
					{

						pathFrom = pathSegment.getStartPoint();
						pathTo = pathSegment.getEndPoint();

						path.setLine(pathFrom.x, pathFrom.y, pathTo.x, pathTo.y);

						Line2D cropped = cropToFrame(path, crop);

						if (cropped != null)
						{

							pathFrom.x = (int) cropped.getX1();
							pathFrom.y = (int) cropped.getY1();

							pathTo.x = (int) cropped.getX2();
							pathTo.y = (int) cropped.getY2();

							pointTransformer.transform(pathTo, pointTo);

							// Continues the cut when the segment starts where
							// the previous one ended
							if ((priorEnd.x == pathFrom.x)
									&& (priorEnd.y == pathFrom.y))
							{
								language.cutToCRLF(pointTo, false);
							}
							else
							{
								pointTransformer
										.transform(cropped.getP1(), pointFrom);
								language.moveToCRLF(pointFrom, false);

								language.cutToCRLF(pointTo, false);
							}
							// priorEnd now refers to the same Point object as pathTo, the end
							// point of the cropped segment.
							priorEnd = pathTo;
						}

					}
				}

				if (!forwardJob)
				{
					// A 1 ms pause per segment paces output to a live cutter and gives a point
					// where interruption is checked.
					Thread.sleep(1L);
				}

				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedException("Cut interrupted");
				}

			}
		}
		catch (Exception e)
		{
			if (e instanceof InterruptedException)
			{
				interrupted = true;
				throw (InterruptedException) e;
			}
			else
			{
				if (e instanceof IOException)
				{
					throw (IOException) e;
				}
				else
				{
					throw (CutterException) e;

				}
			}
		}
	}

	public boolean hasUI()
	{
		return false;
	}

	public boolean driverSupports(SupportedFeature feature)
	{
		switch (feature)
		{
			case JOBOPTIONS:
				return true;
			default:
				return false;

		}
	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{
		try
		{
			UltimaCutJobSetting jobSettings = (UltimaCutJobSetting) getJobSetting();

			if (jobSettings != null && jobSettings.laserPlotting)
			{
				language.disableLaser();
			}

			// Ends the cut job
			if ((alignment == CutAlignmentMethod.MANUAL)
					|| (alignment == CutAlignmentMethod.NONE)
					|| (jobSettings.manualTargeting))
			{
				language.endJob();
			}
			language.flush();
			cleanup();
		}

		catch (IOException e)
		{
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException
	{
		if (this.port != null)
		{
			// Closes the port right away if the rs232 is used
			if (port.type() == PortType.RS232)
			{
				port.close();
				isPortOpen = false;
			}
		}
		if (this.port != null && isPortOpen)
		{
			port.close();
			isPortOpen = false;
		}
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		return new JPanel();
	}

	/********************************************************************
	 * ********************* Creates list of registration marks.
	 ********************************************************************/
	public LinkedList<ICutRegMark> createSegmentList(
			Collection<ICutRegMark> marks, int totalSize) throws IOException
	{
		ICutRegMark walker;
		walker = new CutRegMark(0, 0, "onyx");

		int pos = totalSize;
		LinkedList<ICutRegMark> orderedRegList = new LinkedList<ICutRegMark>();

		// Walks the marks counting pos down from totalSize; with totalSize 0, pos starts at -1 on
		// the first mark, so the "first" and "last" tests never match and every mark is judged by
		// parity alone. Example with totalSize 6 and marks m1..m6: pos runs 5,4,3,2,1,0, so m1 is
		// kept, m2 and m5 are skipped, m3 is held, m4 is added then m3, and m6 is kept, giving
		// m1,m4,m3,m6.
		for (ICutRegMark mark : marks)
		{
			// The first and the last marks are kept
			if (--pos == 0)
			{
				orderedRegList.add(mark);
			}
			else if (pos == totalSize - 1)
			{
				orderedRegList.add(mark);
			}
			// The second and the second to last marks are skipped
			else if (pos != 1 && pos != totalSize - 2)
			{
				// Odd marks are held back and added after the next mark
				if (pos % 2 != 0)
				{
					// Held marks are paired with the following even mark, so the list grows in
					// pairs; a trailing odd mark with no partner is dropped.
					walker = mark;
				}
				else
				{
					orderedRegList.add(mark);
					orderedRegList.add(walker);
				}
			}
		}
		return orderedRegList;
	}

	/**
	 * Clips a line segment to the frame: returns the segment when both ends are inside, the inside
	 * part when only one end is, the crossing part when neither end is inside but the line crosses
	 * the frame twice, and null otherwise.
	 */
	public static Line2D cropToFrame(Line2D path, Rectangle frame)
	{

		Point2D topLeft = new Point(frame.x, frame.y);
		Point2D topRight = new Point(frame.x + frame.width, frame.y);
		Point2D bottomRight = new Point(frame.x + frame.width, frame.y
				+ frame.height);
		Point2D bottomLeft = new Point(frame.x, frame.y + frame.height);

		Point crossOne = null;

		Point crossTwo = null;

		Point2D pointFrom = path.getP1();
		Point2D pointTo = path.getP2();

		// Rectangle.contains is true on the top and left edges but false on the right and bottom
		// edges, so points lying there count as outside.
		boolean ptInPath = frame.contains(pointFrom);
		boolean ptOutPath = frame.contains(pointTo);

		// Both points lie inside frame, do nothing
		if (ptInPath && ptOutPath)
		{
			return path;
		}
		// One point lies inside and one ouside frame
		else if (ptInPath && !ptOutPath || !ptInPath && ptOutPath)
		{
			// cut to first corner of the frame
			if (path.ptSegDist(topLeft) == 0)
			{
				// is pointFrom or pointTo inside frame
				if (ptInPath)
					return new Line2D.Double(pointFrom, topLeft);
				else
					return new Line2D.Double(topLeft, pointTo);
			}
			// Corner two of the rectangular frame
			else if (path.ptSegDist(topRight) == 0)
			{
				if (ptInPath)
					return new Line2D.Double(pointFrom, topRight);
				else
					return new Line2D.Double(topRight, pointTo);
			}
			// Corner three of the rectangular frame
			else if (path.ptSegDist(bottomRight) == 0)
			{
				if (ptInPath)
					return new Line2D.Double(pointFrom, bottomRight);
				else
					return new Line2D.Double(bottomRight, pointTo);
			}
			// Corner four of the rectangular frame
			else if (path.ptSegDist(bottomLeft) == 0)
			{
				if (ptInPath)
					return new Line2D.Double(pointFrom, bottomLeft);
				else
					return new Line2D.Double(bottomLeft, pointTo);
			}
			else
			{
				// Find intersection point
				Point corner = null;

				// between top left and top right
				if (path.intersectsLine(topLeft.getX(), topLeft.getY(), topRight
						.getX(), topRight.getY()))

				{
					// Finds the intersection point.
					corner = LineUtils.findSegIntersectionPoint(pointFrom,
							pointTo, topLeft, topRight);
				}

				// between top right and bottom right)
				else if (path.intersectsLine(topRight.getX(), topRight.getY(),
						bottomRight.getX(), bottomRight.getY()))
				{
					corner = LineUtils.findSegIntersectionPoint(pointFrom,
							pointTo, topRight, bottomRight);
				}

				// between bottom right and bottom left
				else if (path.intersectsLine(bottomLeft.getX(), bottomLeft
						.getY(), bottomRight.getX(), bottomRight.getY()))
				{
					corner = LineUtils.findSegIntersectionPoint(pointFrom,
							pointTo, bottomLeft, bottomRight);
				}

				// Between top left and bottom left
				else if (path.intersectsLine(topLeft.getX(), topLeft.getY(),
						bottomLeft.getX(), bottomLeft.getY()))
				{
					corner = LineUtils.findSegIntersectionPoint(pointFrom,
							pointTo, topLeft, bottomLeft);
				}

				// If an intersection point with the frame was found
				if (corner != null)
				{
					// is pointFrom inside frame
					if (ptInPath)
						return new Line2D.Double(pointFrom, corner);
					else
						return new Line2D.Double(corner, pointTo);

				}
				else
				{
					return null;
				}
			}
		}
		// No points are lie inside the frame
		else if (!ptInPath && !ptOutPath)
		{

			// Does the line pass through the top left corner?
			if (path.ptSegDist(topLeft) == 0)
			{
				// The corner objects are created as java.awt.Point, so these casts always succeed.
				crossOne = (Point) topLeft;
			}

			// Does the line pass through the top right corner?
			if (path.ptSegDist(topRight) == 0)
			{
				if (crossOne == null)
					crossOne = (Point) topRight;
				else
					// Intersected twice so this has to be the second
					crossTwo = (Point) topRight;
			}

			// Does the line pass through the bottom right corner?
			if (path.ptSegDist(bottomRight) == 0)
			{
				if (crossOne == null)
					crossOne = (Point) bottomRight;
				else
					// Intersected twice so this has to be the second
					crossTwo = (Point) bottomRight;
			}

			// Does the line pass through the bottom left corner?
			if (path.ptSegDist(bottomLeft) == 0)
			{
				if (crossOne == null)
					crossOne = (Point) bottomLeft;
				else
					// Intersected twice so this has to be the second
					crossTwo = (Point) bottomLeft;
			}

			Point corner = null;

			// get top left and top right intersection
			if (path.intersectsLine(topLeft.getX(), topLeft.getY(), topRight
					.getX(), topRight.getY()))
			// Used to find out where the line intersects with the frame.
			{
				corner = LineUtils.findSegIntersectionPoint(pointFrom, pointTo,
						topLeft, topRight);
				if (corner != null)
				{
					// Checks to see if this is the first or second
					// intersection and sets it accordingly
					if (crossOne == null)
					{
						crossOne = corner;
					}
					else
					{
						crossTwo = corner;
					}
				}
			}

			// get top right and bottom right intersection
			if (path.intersectsLine(topRight.getX(), topRight.getY(),
					bottomRight.getX(), bottomRight.getY()))
			// Used to find out where the line intersects with the frame.
			{
				corner = LineUtils.findSegIntersectionPoint(pointFrom, pointTo,
						topRight, bottomRight);
				if (corner != null)
				{
					// Checks to see if this is the first or second
					// intersection and sets it accordingly
					if (crossOne == null)
					{
						crossOne = corner;
					}
					else
					{
						crossTwo = corner;
					}
				}
			}

			// get bottom right and bottom left intersection
			if (path.intersectsLine(bottomLeft.getX(), bottomLeft.getY(),
					bottomRight.getX(), bottomRight.getY()))
			// Used to find out where the line intersects with the frame.
			{
				corner = LineUtils.findSegIntersectionPoint(pointFrom, pointTo,
						bottomLeft, bottomRight);
				if (corner != null)
				{
					// Checks to see if this is the first or second
					// intersection and
					// sets it accordingly
					if (crossOne == null)
					{
						crossOne = corner;
					}
					else
					{
						crossTwo = corner;
					}
				}
			}

			// get bottom left and top left intersection
			if (path.intersectsLine(topLeft.getX(), topLeft.getY(), bottomLeft
					.getX(), bottomLeft.getY()))

			// Used to find out where the line intersects with the frame.
			{

				corner = LineUtils.findSegIntersectionPoint(pointFrom, pointTo,
						topLeft, bottomLeft);
				if (corner != null)
				{
					// Checks to see if this is the first or second
					// intersection and sets it accordingly
					if (crossOne == null)
					{
						crossOne = corner;
					}
					else
					{
						crossTwo = corner;
					}
				}
			}

			// The two crossings are ordered by their distance from the start point so the cut
			// keeps the original direction of the segment.
			if ((crossOne != null) && (crossTwo != null))
			{
				// Checks to see which one, crossOne/crossTwo is closer to
				// startpoint
				if (pointFrom.distance(crossOne) < pointFrom
						.distance(crossTwo))
				// crossOne is closer to startPoint, so create the segment
				// using this point first
				{
					return new Line2D.Double(crossOne, crossTwo);
				}

				// else corssTwo is closer to startPoint, so create the segment
				// using it first
				else
				{
					return new Line2D.Double(crossTwo, crossOne);
				}
			}

			return null;
		}
		// Only reached if none of the branches above matched; with assertions off the path is
		// returned as it came in.
		assert (false);
		return path;
	}

}
