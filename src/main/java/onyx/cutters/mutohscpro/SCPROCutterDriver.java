/*
 * Drives a cutter through the MHGL2 command language. open() prepares the port and then, depending
 * on the file's alignment method, cuts the whole file, cuts one frame per pair of manual
 * registration marks, or runs an automatic multiframe sequence that polls the cutter's status over
 * TCP/IP. Each frame is cut by walking layers, then paths, then line segments; each line segment
 * is cropped to the frame rectangle and sent as move/cut commands through the shared
 * pointTransformer. open() must run before any framed cut, because it sets alignment,
 * pointTransformer and the pattern registry, and close() ends the job and releases the port.
 */
package onyx.cutters.mutohscpro;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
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
import onyx.cutters.mutoh.ultima.UltimaCutLayerSetting;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.LineUtils;

public class SCPROCutterDriver extends BasicCutterDriver
{
	/**
	 * Command builder for the cutter; settings are flushed after each layer's setup and after
	 * every path, so commands reach the port in cutting order.
	 */
	private MHGL2 language;
	/** Default rotation of the pattern */
	private Rotate rotation = Rotate.ROTATE_0;
	// memorized settings
	private int LastRow;
	/**
	 * Incremented each time a new pattern slot is claimed; it is only read as the fallback pattern
	 * number before the registry lookup.
	 */
	private int CurrentPattern = 1;
	/**
	 * Eight slots of layer-setting names, recreated empty by each open(); slot index + 1 is the
	 * pattern number sent to startUserLine.
	 */
	private String[] LinePatternSettings;
	
	/**
	 * Built in open() from the current rotation and the file; it maps file coordinates to cutter
	 * coordinates for every move/cut point and for the automatic frame corners, so it is null
	 * until open() has run.
	 */
	private AffineTransform pointTransformer;
	/**
	 * Indicates whether the cut has been interrupted, and therefore the
	 * current job has failed.
	 */
	private boolean interrupted;

	/**
	 * Tells cleanup() whether the port still needs closing.
	 */
	private boolean isPortOpen;
	/**
	 * True when output goes to a folder; such jobs skip the sleeps and status polling meant for a
	 * live cutter, and use initMultiframe(port, false).
	 */
	private boolean forwardJob = false;
	/**
	 * End point of the last cut segment, in file coordinates; the next segment is cut without a
	 * move when it starts exactly here.
	 */
	private Point priorEnd = new Point();
	/**
	 * Copied from the file in open(); close() reads it to decide whether to send endJob.
	 */
	private CutAlignmentMethod alignment;
	
	/**
	 * Folder ports are used as they are; every other port type is wrapped in a BufferedPort.
	 */
	public SCPROCutterDriver(final IPort port, final ICutterSetting driverSetting, final ICutJobSetting cutSetting, final Collection<ICutLayerSetting> layerSettings, final boolean isTest)
	{
		super(port, driverSetting, cutSetting, layerSettings, isTest);
		language = new MHGL2();
		// switch port to buffered port
		if (port.type() == PortType.Folder)
		{
			this.port = port;
		}
		else
		{
			this.port = new BufferedPort(port);
		}
		
	}
	
	@Override
	public void setRotation(Rotate rotate)
	{
		// Read by open() when building pointTransformer, so it must be set before open() to take
		// effect.
		rotation = rotate;
	}

	@Override
	public void open(final ICutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		Collection<ICutRegMark> registrationMarks = new LinkedList<ICutRegMark>();
		AffineTransform baseTransform = new AffineTransform();
		AffineTransform translate = new AffineTransform();
		// A 180-degree rotation; both registration branches apply it and then translate the file
		// so the top-left mark sits at the origin.
		baseTransform.rotate(Math.PI);

		alignment = cutFile.getAlignment();
		// Computed before any cut because every framed path cut transforms its points through it.
		pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);

		// Line pattern registry
		LinePatternSettings = new String[8];
		// Eight slots match the overflow check (i == 8) in cut(ICutLayer, Rectangle).
		for (int i = 0; i<8; i++)
		{
			LinePatternSettings[i] = new String();
		}


		registrationMarks = cutFile.getRegistrationMarks();
		try
		{
			PortType type = port.type();

			// An RS232 port is closed here and reopened by the port.open() call below.
			if (port.type() == PortType.RS232)
			{
				port.close();
			}
			else if (port.type() == PortType.Folder)
			{
				// The name is kept from its first underscore on, underscore included: "abc_def"
				// becomes "<job>_MF_def.plt", while "abc" with no underscore gives
				// "<job>_MFabc.plt".
				String clippedName = cutFile.getFileName();
				if (!clippedName.isEmpty() && clippedName.indexOf('_') >= 0)
				{
					clippedName = clippedName.substring(clippedName.indexOf('_'));
				}
				((FolderPort) port).setFile(cutFile.getJobName() + "_MF" + clippedName + ".plt");
				forwardJob = true;
			}
			port.open();
			isPortOpen = true;


			// Without registration the source frame is the whole file from (0,0) to its width and
			// height in mm, and no rotation or translation is applied.
			if (alignment == CutAlignmentMethod.NONE)
			{
				// no registration: cut the whole file
				Rectangle source;
				source = new Rectangle();
				source.x = 0;
				source.y = 0;
				source.width = cutFile.getWidth_mm();
				source.height = cutFile.getHeight_mm();

				language.init(port);
				cut(cutFile, source);

				return;
			}
			else if (alignment == CutAlignmentMethod.MANUAL)
			{
				// Rotate 180 degrees, then shift so the top-left mark is at (0,0); the marks are
				// re-read from the transformed file so frame corners match the geometry being cut.
				ICutFile transformedFile = cutFile.createTransformedCutFile(baseTransform);
				ICutRegMark TLMark;
				TLMark = CutFileUtils.getTopLeftMark(transformedFile);
				translate.translate(-TLMark.x(), -TLMark.y());
				transformedFile = transformedFile.createTransformedCutFile(translate);
				TLMark = CutFileUtils.getTopLeftMark(transformedFile);
				registrationMarks = transformedFile.getRegistrationMarks();
				language.init(port);
				ICutRegMark[] marks;

				// The program step setting is only sent to a live cutter, never written to folder
				// output.
				if (port.type() != PortType.Folder)
				{
					language.sendProgramStepSetting();
				}

				int markOffset = 0;
				// With markOffset 0, six marks m0..m5 give [m0, m3, m2, m5, m4]; the loop below
				// reads pairs (m2, m5) and (m0, m3).
				marks = createSegmentList(registrationMarks, markOffset).toArray(new ICutRegMark[0]);
				int numRegMarks = registrationMarks.size();

				Point a = new Point();
				Point b = new Point();
				Rectangle source;
				// Frames are cut from the last pair to the first: six marks give i = (6-2)/2 - 1 =
				// 1, so pairs at indices 2-3 and then 0-1.
				int i = ( ( numRegMarks-2)/2)-1;
				source = new Rectangle();
				for (; i >=0; i--)
				{
					//frame flip
					int ix = i << 1;
					a.x = marks[ix + 1].x();
					a.y = marks[ix + 1].y();
					b.x = marks[ix].x();
					b.y = marks[ix].y();
					source.x = a.x;
					source.y = a.y;
					source.width = b.x - a.x;
					source.height = b.y - a.y;

					if (alignment == CutAlignmentMethod.MANUAL)
					{
						language.useManualAlignment(b,a);
					}

					cut(transformedFile, source);

				}
				return;
			}
			else if (alignment == CutAlignmentMethod.AUTOMATIC)
			{

				if (type == PortType.TCPIP)
				{
					language.checkMedia(port);
					String check = "";
					for (int i = 0; check.length() != 0 && i < 500; i++)
					{
						ByteString bs = new ByteString(port.read());
						check = bs.toString();
						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						Thread.sleep(100);
					}
				}

				String status = "";
				char check = ' ';
				int timeout;
				int statusPosition = 0;	
				
				if (forwardJob == false)
				{
					language.initMultiframe(port, true);
					if (port.type() != PortType.Folder)
					{
						language.sendProgramStepSetting();
					}
					// Preset reply kept for ports that are never polled; statusPosition is where
					// the state character sits in a reply, which is index 3 for RS232 and 7
					// otherwise.
					status = " % A L 5 ,  0 0 5 6 9 0 0 9  , 0 ;";					
					if (type == PortType.RS232)
					{
						statusPosition = 3;
					}
					else
					{
						statusPosition = 7;
					}
					if (type == PortType.TCPIP)
					{	
						// Polls up to 500 times at 100 ms (about 50 s) until the state character
						// is '5'; 'E' aborts with a media error, and an interrupt aborts at once.
						for (timeout = 0; check != '5' && timeout < 500; timeout++)
						{
							status = new ByteString(port.read()).toString();
							if (status.length() > statusPosition)
							{
								check = status.charAt(statusPosition);
							}
							if (Thread.currentThread().isInterrupted())
							{
								throw new InterruptedException("Cut interrupted");
							}
							else if (check == 'E')
							{
								throw new InterruptedException("Media Error");
							}
							else
							{
								Thread.sleep(100);
							}
						}
					}
				}
				else
				{
					language.initMultiframe(port, false);
					if (port.type() != PortType.Folder)
					{
						language.sendProgramStepSetting();
					}
				}

				// The feed direction is the third character from the end of the last reply; when
				// the reply has fewer than three characters, as with folder output where status
				// stays "", dir stays '0' and the frames are flipped.
				char dir = '0';
				if (status.length() > 2)
				{
					dir = status.charAt(status.length()-3);
				}
				
				boolean flip = false;
				if (dir == '0') // 0 is reverse, 1 is forward
				{
					flip = true;
				}
				else if(dir == '1')
				{
					flip = false;
				}
				
				
				// wait before sending the frames
				if (type == PortType.TCPIP)
				{
					// Live jobs pause 50 × 100 ms = 5 s before sending frames; forward jobs only
					// check for interruption.
					for (int i = 0; i < 50; i++)
					{
						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						if (forwardJob == false)
						{
							Thread.sleep(100);
						}
					}
				}

				// Here numRegMarks counts frames rather than marks: six marks give (6-2)/2 = 2
				// frames.
				int markOffset = 0;
				markOffset += registrationMarks.size();
				int numRegMarks = (markOffset - 2) / 2;

				ICutFile transformedFile = null;
				ICutRegMark TLMark;
				Collection<ICutRegMark> marks = null;
				//before calling the constructor to chop up mark array "remove" rotations...
				if(flip)
				{
					transformedFile = cutFile.createTransformedCutFile(baseTransform);
					TLMark = CutFileUtils.getTopLeftMark(transformedFile);
					translate.translate(-TLMark.x(), -TLMark.y());
					transformedFile = transformedFile.createTransformedCutFile(translate);
					TLMark = CutFileUtils.getTopLeftMark(transformedFile);
					marks = transformedFile.getRegistrationMarks();
				}
				else //not needed or flipped.
				{
					transformedFile = cutFile.createTransformedCutFile(baseTransform);
					TLMark = CutFileUtils.getTopLeftMark(transformedFile);
					translate.translate(-TLMark.x(), -TLMark.y());
					transformedFile = transformedFile.createTransformedCutFile(translate);
					TLMark = CutFileUtils.getTopLeftMark(transformedFile);
					marks = transformedFile.getRegistrationMarks();
				}

				// Tells the cutter how many frames follow.
				language.useAutomaticMultiframeAlignment(numRegMarks);

				// With markOffset equal to the mark count, six marks give [m0, m3, m2, m5], so
				// each frame has exactly two entries, at indices 2i and 2i+1.
				marks = createSegmentList(marks, markOffset);				
				ICutRegMark[] markArray = marks.toArray(new ICutRegMark[0]);
				Rectangle source = new Rectangle();
				Point a = new Point();
				Point b = new Point();
				int i;
				int j;
				boolean endCut = false;

				if (flip)
				{
					// Frames go from last to first. With 3 frames, i=2 sends startMultiFrame, i=1
					// normalMultiFrame(1) and i=0 stopMultiFrame(2). With one frame only the stop
					// branch runs, because i == 0 is tested first.
					for (i = numRegMarks-1; i >=0; i--)
					{
						//frame flip
						j = i << 1;
						// a and b are the corners in cutter coordinates for the frame command,
						// while source keeps file coordinates, because each path point is
						// transformed later inside cut().
						pointTransformer.transform(markArray[j + 1].getPoint(), a);
						pointTransformer.transform(markArray[j].getPoint(), b);
						int a1x = a.x;
						int a1y = a.y;
						int b1x = b.x;
						int b1y = b.y;
						int a2x = markArray[j + 1].x();
						int a2y = markArray[j + 1].y();
						int b2x = markArray[j].x();
						int b2y = markArray[j].y();

						source.x = a2x;
						source.y = a2y;
						source.width = b2x - a2x;
						source.height = b2y - a2y;

						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						if (i == 0)
						{
							//"stop" is actually first frame....
							language.stopMultiFrame((numRegMarks)-i-1);
							endCut = true;
						}
						else if (i + 1 == numRegMarks)
						{
							//"start" is actually last frame....
							language.startMultiFrame();
						}
						else
						{
							language.normalMultiFrame((numRegMarks)-i-1);
						}

						language.addMultiFrameSegment(a1x,a1y,b1x,b1y);
						if (type == PortType.TCPIP)
						{
							// The pre-cut wait scales with the frame count: 200 × numRegMarks ×
							// 100 ms, which is 60 s per frame for 3 frames.
							for (int k = 0; k < 200; k++)
							{
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException("Cut interrupted");
								}
								if (forwardJob == false)
								{
									Thread.sleep((numRegMarks) * 100);
								}
							}
						}

						cut(transformedFile, source);

						// After the final frame the head is moved to the frame origin before the
						// frame is closed.
						if (endCut)
						{
							language.moveToCRLF(a, false);
						}
						language.endMultiFrame((numRegMarks)-i-1);
						// Between frames a TCP/IP job waits for state '5' for up to 1000 polls
						// (about 100 s). Otherwise a live job, on any other port or after the
						// final frame, just sleeps 10 s.
						if (type == PortType.TCPIP && endCut == false)
						{
							check = ' ';
							for (timeout = 0; check != '5' && timeout < 1000; timeout++)
							{
								status = new ByteString(port.read()).toString();
								if (status.length() > statusPosition)
								{
									check = status.charAt(statusPosition);
								}
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException("Cut interrupted");
								}
								else if (check == 'E')
								{
									throw new InterruptedException("Media Error");
								}
								else
								{
									if (forwardJob == false)
									{
										Thread.sleep(100);
									}
								}
							}
						}
						else if (forwardJob == false)
						{
							Thread.sleep(10000);
						}
					}
				}
				else
				{
					// Unflipped order: frames run first to last, the pair order is swapped, so the
					// source origin is mark j+1, and endCut is set on the last frame.
					for (i = 0; i < numRegMarks; i++)
					{
						//no flip
						j = i << 1;
						pointTransformer.transform(markArray[j].getPoint(), a);
						pointTransformer.transform(markArray[j + 1].getPoint(), b);
						int a1x = a.x;
						int a1y = a.y;
						int b1x = b.x;
						int b1y = b.y;
						int a2x = markArray[j].x();
						int a2y = markArray[j].y();
						int b2x = markArray[j + 1].x();
						int b2y = markArray[j + 1].y();

						source.x = b2x;
						source.y = b2y;
						source.width = a2x - b2x;
						source.height = a2y - b2y;

						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						if (i == 0)
						{
							//"stop" is actually first frame....
							language.stopMultiFrame((numRegMarks)-i-1);
						}
						else if (i + 1 == numRegMarks)
						{
							//"start" is actually last frame....
							language.startMultiFrame();
							endCut = true;
						}
						else
						{
							language.normalMultiFrame((numRegMarks)-i-1);
						}

						// Corners are sent b then a, matching the swapped pair order used for
						// source.
						language.addMultiFrameSegment(b1x,b1y,a1x,a1y);
						if (type == PortType.TCPIP)
						{
							for (int k = 0; k < 200; k++)
							{
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException("Cut interrupted");
								}
								if (forwardJob == false)
								{
									Thread.sleep((numRegMarks) * 100);
								}
							}
						}

						cut(transformedFile, source);

						if (endCut)
						{
							language.moveToCRLF(a, false);
						}
						language.endMultiFrame((numRegMarks)-i-1);

						if (type == PortType.TCPIP && endCut == false)
						{
							check = ' ';
							for (timeout = 0; check != '5' && timeout < 1000; timeout++)
							{
								status = new ByteString(port.read()).toString();
								if (status.length() > statusPosition)
								{
									check = status.charAt(statusPosition);
								}
								if (Thread.currentThread().isInterrupted())
								{
									throw new InterruptedException("Cut interrupted");
								}
								else if (check == 'E')
								{
									throw new InterruptedException("Media Error");
								}
								else
								{
									if (forwardJob == false)
									{
										Thread.sleep(100);
									}
								}
							}
						}
						else if (forwardJob == false)
						{
							Thread.sleep(10000);
						}
					}
				}
				// Live jobs wait numRegMarks × 3 s (6 s for 2 frames) before and after closing the
				// alignment sequence; selecting tool 0 comes between the two waits.
				if (forwardJob == false)
				{
					Thread.sleep(numRegMarks * 3000);
				}
				
				language.setCuttingTool(0);
				
				language.endAutomaticMultiframeAlignment(numRegMarks);
				if (forwardJob == false)
				{
					Thread.sleep(numRegMarks * 3000);
				}
			}
		}
		catch (InterruptedException e)
		{
			// An interrupted open releases the port and marks the job failed before rethrowing.
			cleanup();
			interrupted = true;
			throw e;
		}
	}

	/**
	 * Unframed path: each layer goes to cut(ICutLayer) and each of its paths to cut(ICutPath); an
	 * interruption marks the job failed.
	 */
	@Override
	public void cut(ICutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		try
		{
			for (ICutLayer layer : cutFile.getLayers())
			{
				cut(layer);
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	@Override
	public void cut(ICutLayer layer) throws IOException, CutterException, InterruptedException
	{
		try
		{
			for (ICutPath path : layer.getPaths())
			{
				cut(path);
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}
	public void cut(ICutPath shape) throws IOException, CutterException, InterruptedException
	{
	}
	/**
	 * Framed variant used by open(): every layer is cut with the same frame rectangle.
	 */
	public void cut(ICutFile cutFile, Rectangle frame) throws IOException, CutterException, InterruptedException
	{
		try
		{
			for (ICutLayer layer : cutFile.getLayers())
			{
				cut(layer, frame);
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void cut(ICutLayer layer, Rectangle frame) throws IOException, CutterException, InterruptedException
	{
		try
		{
			// The driver-wide setting is the fallback; a layer setting whose name equals the
			// layer's setting name (ignoring case) replaces it, and if several match, the last one
			// wins.
			UltimaCutLayerSetting setting = (UltimaCutLayerSetting) getLayerSetting();
			UltimaCutLayerSetting layerSetting = setting;
			String layerSettingName = layer.getCutLayerSettingName();

			for (ICutLayerSetting ls : getLayerSettings())
			{
				if (layerSettingName != null && layerSettingName.equalsIgnoreCase(ls.getName()))
				{
					setting = (UltimaCutLayerSetting) ls;
					layerSetting = setting;
				}
			}

			if (setting != null)
			{
				if (!setting.UseCutterDefault)
				{
					language.sendAccelerationSetting(setting.acceleration);
					language.sendForceSetting(setting.force);
					language.sendSpeedSetting(setting.speed);
					// A tool number above 0 lifts the pen and then selects that tool; 0 leaves the
					// current tool in place.
					if (setting.Tool > 0)
					{
						language.PenUp(true);
						language.setCuttingTool(setting.Tool);
					}
				}
				else //use defaults as set on cutter
				{
					language.sendAccelerationSetting();
					language.sendForceSetting();
					language.sendSpeedSetting();	
					if (setting.Tool > 0)
					{
						language.PenUp(true);
						language.setCuttingTool(setting.Tool);
					}
				}

				if (setting.Pattern)
				{
					int active_pattern = CurrentPattern;
					double total_gap_before_crop = 0.0f;

					//collect just where the pattern is defined to ensure consistency
					int i;
					LastRow = 0;

					// Finds this setting's slot, or claims the first empty one; the pattern number
					// is slot + 1, so the first patterned layer gets pattern 1.
					for (i=0; i<8; i++)
					{
						if(LinePatternSettings[i] == layerSetting.getName())
						{
							active_pattern = i+1;
							break;
						}
						if(LinePatternSettings[i].isEmpty())
						{
							LinePatternSettings[i] = layerSetting.getName();
							active_pattern = i+1;
							CurrentPattern++;
							break;
						}
					}
					// All eight slots already hold other names: the user is warned and the cut
					// fails.
					if(i == 8) //Too many custom lines
					{
						MessageDialog md = new MessageDialog(null, SCPROCutter.getString("message_too_many_custom_lines"), SCPROCutter.getString("message_error"),
								MessageDialog.WARNING_MESSAGE, false);
						md.showDialog(true);
						throw new CutterException("Max Lines Exceeded");
					}

					// find the last row with a defined gap
					for(i = 0; i<10; i++)
					{
						double A = layerSetting.PatternDef[i*2];
						double B = layerSetting.PatternDef[(i*2)+1];
						if (A > 0 || B > 0)
						{
							LastRow = i+1;
						}
					}

					language.startUserLine(active_pattern);
					for(i = 0; i<LastRow; i++)
					{
						language.addUserLineGaps(layerSetting.PatternDef[i*2], layerSetting.PatternDef[i*2+1]);
						// The total sums every value sent: rows (2,1) and (3,1) give 7.
						total_gap_before_crop = total_gap_before_crop + layerSetting.PatternDef[i*2] + layerSetting.PatternDef[(i*2)+1];
					}

					language.endUserLine(active_pattern, total_gap_before_crop, layerSetting.PatternSpreading);
				}
				// Ends the settings block and flushes it so it reaches the port before any path of
				// this layer.
				language.sendCRLF();
				language.flush();
			}
			for (ICutPath path : layer.getPaths())
			{
				cut(path, frame);
				language.flush();
			}
			if (setting != null)
			{
				if(setting.Pattern)
				{
					// The user line is reset after the layer, so the next layer does not inherit
					// its pattern.
					language.resetUserLine();
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are rethrown as their declared types; an interruption also marks the job
			// failed.
			if (e instanceof InterruptedException)
			{
				interrupted = true;
				throw (InterruptedException) e;
			}
			if (e instanceof IOException)
			{
				throw (IOException) e;
			}

			throw (CutterException) e;
		}
	}

	public void cut(ICutPath shape, Rectangle frame) throws IOException, CutterException, InterruptedException
	{
		try
		{
			Point pointBuffer = new Point();
			Point crlfPoint = new Point();

			Point exitPoint = new Point();
			Point entryPoint = new Point();
			Line2D line2D = new Line2D.Double(entryPoint, exitPoint);
			Collection<IPathSegment> segments;

			// driverSupports in this class answers false for CURVES, so the flattened segments are
			// used.
			if (driverSupports(SupportedFeature.CURVES))
			{
				segments = shape.getPathSegments();

			}
			else
			{
				segments = shape.getPathSegmentsFlattened();
			}

			for (Iterator<IPathSegment> iter = segments.iterator(); iter.hasNext();)
			{
				IPathSegment segment = iter.next();

				// make sure this is a line seg
				if (segment.getSegmentType() != IPathSegment.Type.MOVE_TO
						&& segment.getSegmentType() == IPathSegment.Type.LINE_TO)
				{
					Point start = segment.getStartPoint();
					Point end = segment.getEndPoint();

					line2D.setLine(start.x, start.y, end.x, end.y);
					Line2D cropped = null;

					// A null result means no part of the segment lies in the frame, and the
					// segment is skipped.
					cropped = cropToFrame(line2D, frame);
					if (cropped != null)
					{
						// The cropped coordinates are truncated to whole units before they are
						// compared and transformed.
						start.x = (int)cropped.getX1();
						start.y = (int)cropped.getY1();
						end.x = (int)cropped.getX2();
						end.y = (int)cropped.getY2();
						pointTransformer.transform(end, pointBuffer);
						// priorEnd is compared in file coordinates. A segment that continues the
						// previous one is cut directly, while any other segment first moves to its
						// transformed start point.
						if (priorEnd.x == start.x && priorEnd.y == start.y)
						{
							language.cutToCRLF(pointBuffer, false);
						}
						else
						{
							pointTransformer.transform(cropped.getP1(), crlfPoint);
							language.moveToCRLF(crlfPoint, false);
							language.cutToCRLF(pointBuffer, false);
						}
						priorEnd = end;
					}
				}


				if (forwardJob == false)
				{
					// Live jobs pause 1 ms per segment; every segment also checks for
					// interruption.
					Thread.sleep(1);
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
			if (e instanceof IOException)
			{
				throw (IOException) e;
			}
			throw (CutterException) e;
		}
	}


	/**
	 * This method closes the cutter port.
	 */
	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{
		try
		{
			// Automatic jobs are already closed by endAutomaticMultiframeAlignment in open(), so
			// endJob is sent only for manual and unaligned jobs.
			if(alignment == CutAlignmentMethod.MANUAL || alignment == CutAlignmentMethod.NONE)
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

	/**
	 * This method is used to clean up and gracefully shut down the cutter.
	 * 
	 * @throws IOException
	 */
	private void cleanup() throws IOException
	{
		// RS232 ports are closed whatever isPortOpen says; other ports only when isPortOpen is
		// set.
		if (port != null && port.type() == PortType.RS232)
		{
			port.close();
			isPortOpen = false;
		}
				
		if (port != null && isPortOpen == true)
		{
			port.close();
			isPortOpen = false;
		}
	}

	/**
	 * This method indicates that this driver does not provide a UI.
	 */
	@Override
	public boolean hasUI()
	{
		return false;
	}

	/**
	 * This method is a flag to indicate what feature sets this driver
	 * supports.
	 */
	@Override
	public boolean driverSupports(final ICutterDriver.SupportedFeature driverFeature)
	{
		// Only multiple layer settings and layer options are reported; every other feature, CURVES
		// included, gets false.
		if (driverFeature == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS)
		{
			return true;
		}
		else if (driverFeature.equals(ICutterDriver.SupportedFeature.LAYEROPTIONS))
		{
			return true;
		}
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// The driver has no settings UI, so every property gets an empty panel.
		return new JPanel();
	}

	// this method breaks the mark list up into 2 marks per frame for other methods to chew on.
	public LinkedList<ICutRegMark> createSegmentList(Collection<ICutRegMark> registrationMarks, int markOffset) throws IOException
	{
		// Placeholder replaced by the first odd-position mark before it is ever added.
		ICutRegMark foo = new CutRegMark(0,0,"onyx");
		LinkedList<ICutRegMark> segmentList = new LinkedList<ICutRegMark>();
		// Counts down from markOffset. For six marks with markOffset 6: m0 (5) is added, m1 (4)
		// and m4 (1) are skipped, m2 (3) is held, m3 (2) is added with m2 after it, and m5 (0) is
		// added, giving [m0, m3, m2, m5].
		int mark = markOffset;
		for (ICutRegMark point : registrationMarks)
		{
			mark--;
			if (mark == 0)
			{
				// first mark
				segmentList.add(point);
			}
			else if(mark == markOffset-1)
			{
				//first point is going first
				segmentList.add(point);
			}
			else if(mark == 1 || mark == markOffset-2)
			{
				// skipped
			}
			else if ((mark % 2) == 0)
			{
				// mark should be a second point
				segmentList.add(point);
				// The held odd-position mark follows the even one, so each pair reads (even mark,
				// preceding odd mark).
				segmentList.add(foo);
			}
			else //first point, don't add it yet
			{
				foo = point;
			}
		}
		return segmentList;
	}


	/**
	 * Crops a line to the given bounds.
	 * 
	 * @return the cropped line, or null if it does not cross the bounds
	 */
	public static Line2D cropToFrame(Line2D line2D, Rectangle cropBounds)
	{

		// The frame corners are top-left, top-right, bottom-right and bottom-left.
		// Rectangle.contains treats the right and bottom edges as outside, so an endpoint lying on
		// those edges counts as out.
		Point2D TL = new Point(cropBounds.x, cropBounds.y);
		Point2D TR = new Point(cropBounds.x + cropBounds.width, cropBounds.y);
		Point2D BTR = new Point(cropBounds.x + cropBounds.width, cropBounds.y + cropBounds.height);
		Point2D BTL = new Point(cropBounds.x, cropBounds.y + cropBounds.height);

		Point intersection1 = null;
		Point intersection2 = null;

		Point2D p1 = line2D.getP1();
		Point2D p2 = line2D.getP2();

		boolean p1In = false;
		boolean p2In = false;

		p1In = cropBounds.contains(p1);
		p2In = cropBounds.contains(p2);

		// A segment fully inside is returned unchanged.
		if (p1In == true && p2In == true)
		{
			return line2D;
		}
		else if (p1In == true && p2In == false || p1In == false && p2In == true)
		{
			//Case 2 One becomes zero
			if(line2D.ptSegDist(TL) == 0)
			{
				if(p1In)
				{
					return new Line2D.Double(p1,TL);
				}
				else
				{
					return new Line2D.Double(TL,p2);
				}
			}
           	if(line2D.ptSegDist(TR) == 0 )
		    {
		        if(p1In)
			    {
		            return new Line2D.Double(p1,TR);
			    }
		        else
			    {
		            return new Line2D.Double(TR,p2);
			    }
		    }
		   	if(line2D.ptSegDist(BTR) == 0)
		    {
		        if(p1In)
			    {
		            return new Line2D.Double(p1,BTR);
			    }
		        else
			    {
		            return new Line2D.Double(BTR,p2);
			    }
		    }
		   	if(line2D.ptSegDist(BTL) == 0)
		    {
		        if(p1In)
			    {
		            return new Line2D.Double(p1,BTL);
			    }
		        else
			    {
		            return new Line2D.Double(BTL,p2);
			    }
		    }

		   	//Ok, here we know something cuts it so we only need to check one side now
		   	Point intersectionTemporary = null;
		    // Otherwise the first edge crossed, checked top, right, bottom and then left, gives
		    // the clip point. For frame (0,0,10,10), the line (-5,5)-(5,5) crosses the left edge
		    // and becomes (0,5)-(5,5).
		    if(line2D.intersectsLine(TL.getX(),TL.getY(),TR.getX(),TR.getY()))
		    {
		       	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, TL, TR);
		    }
		    else if(line2D.intersectsLine(TR.getX(),TR.getY(),BTR.getX(),BTR.getY()))
		    {
		       	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, TR, BTR);
		    }
		    else if(line2D.intersectsLine(BTL.getX(),BTL.getY(),BTR.getX(),BTR.getY()))
		    {
		       	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, BTL, BTR);
		    }
		    else if(line2D.intersectsLine(TL.getX(),TL.getY(),BTL.getX(),BTL.getY()))
		    {
		       	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, TL, BTL);
		    }

		    if(intersectionTemporary != null)
		    {
		       	if(p1In)
		       	{
		       		return new Line2D.Double(p1, intersectionTemporary);
		       	}
		       	else
		       	{
		       		return new Line2D.Double(intersectionTemporary, p2);
		       	}
		    }
		    else
		    {
		        return null;
		    }
		}
		else if (p1In == false && p2In == false)
		{
			//Case 3: Both are outside of the bounds one of three things happened
			//		  intersects on two sides
			//Zero touches is checked first, there are three possible scenarios,
			//point touches extension, point touches segment, line touches segment
			if(line2D.ptSegDist(TL) == 0)
			{
				intersection1 = (Point)TL;
			}
		    if(line2D.ptSegDist(TR) == 0)
			{
		        if(intersection1 == null)
			    {
		            intersection1 = (Point)TR;
			    }
		        else
			    {
		            intersection2 = (Point)TR;
			    }
		    }
		   	if(line2D.ptSegDist(BTR) == 0)
		    {
		        if(intersection1 == null)
			    {
		           	intersection1 = (Point)BTR;
			    }
		        else
			    {
		            intersection2 = (Point)BTR;
			    }
		    }
		   	if(line2D.ptSegDist(BTL) == 0)
		    {
		        if(intersection1 == null)
			    {
		       	   	intersection1 = (Point)BTL;
			    }
		        else
			    {
		            intersection2 = (Point)BTL;
			    }
		    }

		    Point intersectionTemporary = null;
		    if(line2D.intersectsLine(TL.getX(),TL.getY(),TR.getX(),TR.getY()))
		    {
		    	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, TL, TR);
		       	if(intersectionTemporary != null)
		       	{
		           	if(intersection1 == null)
		           	{
		           		intersection1 = intersectionTemporary;
		           	}
	           		else
	           		{
		           		intersection2 = intersectionTemporary;
	           		}
		       	}
		    }

		    if(line2D.intersectsLine(TR.getX(),TR.getY(),BTR.getX(),BTR.getY()))
		    {

	           	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, TR, BTR);
	           	if(intersectionTemporary != null)
	           	{
		           	if(intersection1 == null)
		           	{
		           		intersection1 = intersectionTemporary;
		           	}
	           		else
	           		{
		           		intersection2 = intersectionTemporary;
	           		}
	          	}
		    }

		    if(line2D.intersectsLine(BTL .getX(),BTL.getY(),BTR.getX(),BTR.getY()))
		    {

	           	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, BTL, BTR);
	           	if(intersectionTemporary != null)
	           	{
		           	if(intersection1 == null)
		           	{
		           		intersection1 = intersectionTemporary;
		           	}
	           		else
	           		{
		           		intersection2 = intersectionTemporary;
	           		}
	          	}
		    }

		    if(line2D.intersectsLine(TL.getX(),TL.getY(),BTL.getX(),BTL.getY()))
		    {
	           	intersectionTemporary = LineUtils.findSegIntersectionPoint(p1, p2, TL, BTL);
	           	if(intersectionTemporary != null)
	           	{
		           	if(intersection1 == null)
		           	{
		           		intersection1 = intersectionTemporary;
		           	}
	           		else
	           		{
		           		intersection2 = intersectionTemporary;
	           		}
	          	}
		    }
		    // The two points are ordered so the one nearer p1 comes first, which keeps the cut
		    // direction; with fewer than two points nothing is cut.
		    if(intersection1 != null && intersection2 != null)
		    {
		       	if(p1.distance(intersection1) < p1.distance(intersection2))
		       	{
		       		return new Line2D.Double(intersection1, intersection2);
		       	}
		       	else
		       	{
		       		return new Line2D.Double(intersection2, intersection1);
		       	}
		    }
		    else
		    {
		        return null;
		    }
		}
		else
		{
			// The three tests above cover all four inside/outside combinations, so this branch is
			// not reached.
			assert(false);
		}
		return line2D;
	}
}
