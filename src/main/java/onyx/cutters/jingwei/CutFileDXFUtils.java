/*
 * Turns a CutFile into DXF text written to an IPort in pieces. writeDXF drives the output:
 * writeHeader, writeTables (which calls writeLayers inside the LAYER table) and writeBlock write
 * their sections straight to the port. writeDXF then emits the ENTITIES section with the
 * registration marks and a LINE or SPLINE per path segment, and ends with ENDSEC, EOF and closing
 * the port. Fixed handles in the tables and blocks refer to each other across methods, while
 * entity handles count up from 0x100. Each writer builds text in its own ByteString and turns I/O
 * exceptions into an ErrorLog message and a false result.
 */
package onyx.cutters.jingwei;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Locale;

import onyx.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;
import onyx.cutter.ICutRegMark;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Has no fields that hold state: each writeDXF call makes its own buffers and handle counter, so
 * calls share nothing but the port passed in.
 */
public class CutFileDXFUtils {

	/**
	 * Given as the size of every ByteString here. tempBuffer is written after each path segment,
	 * so it holds one LINE or SPLINE at a time, but all registration marks gather in it before
	 * their single write.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;

	/**
	 * Uses scale factor 100, no X/Y swap and POINT marks on layer MARKER_REFERENCE; a mark at
	 * (2500, 1000) is written as 25.0000 and 10.0000.
	 */
	public static boolean writeDXF(CutFile cutFile, IPort iPort) {
		return CutFileDXFUtils.writeDXF(cutFile, iPort, 100.0D, false, false);
	}

	/**
	 * Returns true once EOF is written and the port closed. On an I/O exception it logs, returns
	 * false and skips the close, so the port stays open with part of the DXF already sent. Every
	 * coordinate is divided by scaleFactor and printed with four decimals.
	 */
	public static boolean writeDXF(CutFile cutFile, IPort iPort, double scaleFactor, boolean swapXY,
			boolean isRegistrationMarkersPort) {
		try {
			// dxfBuffer carries the section framing and tempBuffer the entity text; each is
			// cleared after it is written so the next write sends only new text.
			ByteString dxfBuffer = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);
			ByteString tempBuffer = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);

			// Entity handles start at 0x100, above the fixed table and block handles, which go no
			// higher than 2E, and go up by one per registration mark and per LINE_TO or CUBIC_TO
			// segment.
			int objectId = 256;

			ByteString layerName = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);

			// The mark layer depends on the port kind: REGISTRI when marks are circles,
			// MARKER_REFERENCE when they are points.
			if (isRegistrationMarkersPort == true) {
				layerName.add("REGISTRI");
			} else {
				layerName.add("MARKER_REFERENCE");
			}

			// Locale.US fixes '.' as the decimal separator whatever the default locale, and the
			// pattern always gives four decimals without grouping: 1234.56789 becomes 1234.5679
			// and 3 becomes 3.0000.
			DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

			f.applyPattern("0.0000");

			// Define DXF Header
			dxfBuffer.add("999\n");
			// Group 999 is a DXF comment holding the sanitized job name. It waits in dxfBuffer
			// while the three helpers below write straight to the port, so in the output it lands
			// after the BLOCKS section, just before the ENTITIES section starts.
			dxfBuffer.add(XMLUtil.sanitizeXMLString(cutFile.getJobName()) + "\n");

			// HEADER, TABLES and BLOCKS have to reach the port before any entity, so these calls
			// come before the ENTITIES section is opened.
			writeHeader(iPort);
			writeTables(iPort, cutFile);
			writeBlock(iPort);

			dxfBuffer.add("  0\n" + "SECTION\n" + "  2\n" + "ENTITIES\n");

			// Sends the 999 comment and the ENTITIES opening together; clearing frees dxfBuffer
			// for the closing ENDSEC and EOF.
			iPort.write(dxfBuffer);
			dxfBuffer.clear();

			// On the registration-marks port each mark becomes a CIRCLE; otherwise it becomes a
			// POINT with the same handle, owner and layer groups and no radius.
			if (isRegistrationMarkersPort) {
				// Define Registration Marks
				for (ICutRegMark rMark : cutFile.getRegistrationMarks()) {
					// Lowercase hex: the first mark gets handle 100 and the seventeenth 110 (256 +
					// 16 = 272 = 0x110).
					String objectCount = String.format("%x", objectId++);
					tempBuffer.add(new StringBuilder().append("  0\n").append("CIRCLE\n").append("  5\n")
							.append(objectCount).append("\n").append("330\n").append("2\n").append("100\n")
							.append("AcDbEntity\n").append("  8\n").append(layerName).append("\n").append("100\n")
							.append("AcDbCircle\n").toString());
					// swapXY only changes which coordinate goes to group 10 (X) and group 20 (Y).
					// With scaleFactor 100, a mark at x = 500, y = 1200 gives 10 = 12.0000 and 20
					// = 5.0000 when swapped.
					if (swapXY) {
						tempBuffer.add(new StringBuilder().append("10\n").append(f.format(rMark.getY() / scaleFactor))
								.append("\n").append("20\n").append(f.format(rMark.getX() / scaleFactor)).append("\n")
								.toString());
					} else {
						tempBuffer.add(new StringBuilder().append("10\n").append(f.format(rMark.getX() / scaleFactor))
								.append("\n").append("20\n").append(f.format(rMark.getY() / scaleFactor)).append("\n")
								.toString());
					}

					// Z is 0 and the radius in group 40 is a constant 3.0 that is not divided by
					// scaleFactor, so every circle has the same size at any scale.
					tempBuffer.add(new StringBuilder().append("30\n").append(f.format(0.0D)).append("\n").append("40\n")
							.append(f.format(3.0D)).append("\n").toString());
				}
			} else {

				// Define Registration Marks
				for (ICutRegMark rMark : cutFile.getRegistrationMarks()) {
					String objectCount = String.format("%x", objectId++);
					tempBuffer.add(new StringBuilder().append("  0\n").append("POINT\n").append("  5\n")
							.append(objectCount).append("\n").append("330\n").append("2\n").append("100\n")
							.append("AcDbEntity\n").append("  8\n").append(layerName).append("\n").append("100\n")
							.append("AcDbPoint\n").toString());
					if (swapXY) {
						tempBuffer.add(new StringBuilder().append("10\n").append(f.format(rMark.getY() / scaleFactor))
								.append("\n").append("20\n").append(f.format(rMark.getX() / scaleFactor)).append("\n")
								.toString());
					} else {
						tempBuffer.add(new StringBuilder().append("10\n").append(f.format(rMark.getX() / scaleFactor))
								.append("\n").append("20\n").append(f.format(rMark.getY() / scaleFactor)).append("\n")
								.toString());
					}
				}
			}

			// Write out the registration markers
			iPort.write(tempBuffer);
			// Clearing here keeps the marks from being sent again together with the first segment.
			tempBuffer.clear();

			// Layers, paths and segments are walked in the cut file's order; each entity's group 8
			// carries its layer's name, the same string writeLayers put in a LAYER record.
			for (ICutLayer cl : cutFile.getLayers()) {
				String name = cl.getName();

				for (ICutPath cp : cl.getPaths()) {
					for (IPathSegment seg : cp.getPathSegments()) {

						switch (seg.getSegmentType()) {
						case LINE_TO:
							// The handle is taken before the zero-length test, so a skipped line
							// still uses a number: with no marks before them, segments A,
							// zero-length B and C get handles 100 and 102, and 101 goes unused.
							String objectCount = String.format("%x", objectId++);
							// java.awt.Point holds int coordinates and getX returns them as
							// double, so with scaleFactor 100 an x of 1234 becomes 12.34 before
							// formatting.
							double firstX = (seg.getStartPoint().getX() / scaleFactor);
							double firstY = (seg.getStartPoint().getY() / scaleFactor);
							double secondX = (seg.getEndPoint().getX() / scaleFactor);
							double secondY = (seg.getEndPoint().getY() / scaleFactor);
							// Zero-length lines are skipped
							if ((firstX != secondX) || (firstY != secondY)) {

								// Swapped, Y values go to groups 10 and 11 and X values to 20 and
								// 21, the same exchange as for the marks; 10/20 hold the start
								// point and 11/21 the end point.
								if (swapXY) {
									tempBuffer.add("  0\n" + "LINE\n" + "  5\n");
									tempBuffer.add(objectCount + "\n" + "100\n" + "AcDbEntity\n");
									tempBuffer.add(new StringBuilder().append("  8\n").append(name).append("\n")
											.toString());
									// Group 62 gives the line colour number 2, and the AcDbLine
									// marker opens the line-specific groups.
									tempBuffer.add(" 62\n" + "2\n" + "100\n" + "AcDbLine\n");
									tempBuffer.add(new StringBuilder().append("  10\n").append(f.format(firstY))
											.append("\n").toString());
									tempBuffer.add(new StringBuilder().append("  20\n").append(f.format(firstX))
											.append("\n").toString());
									tempBuffer.add(new StringBuilder().append("  11\n").append(f.format(secondY))
											.append("\n").toString());
									tempBuffer.add(new StringBuilder().append("  21\n").append(f.format(secondX))
											.append("\n").toString());
								} else {
									// Define Default Entity
									tempBuffer.add("  0\n" + "LINE\n" + "  5\n");
									tempBuffer.add(objectCount + "\n" + "100\n" + "AcDbEntity\n");
									tempBuffer.add(new StringBuilder().append("  8\n").append(name).append("\n")
											.toString());
									tempBuffer.add(" 62\n" + "2\n" + "100\n" + "AcDbLine\n");
									tempBuffer.add(new StringBuilder().append("  8\n").append(name).append("\n")
											.toString());
									tempBuffer.add(new StringBuilder().append("  10\n").append(f.format(firstX))
											.append("\n").toString());
									tempBuffer.add(new StringBuilder().append("  20\n").append(f.format(firstY))
											.append("\n").toString());
									tempBuffer.add(new StringBuilder().append("  11\n").append(f.format(secondX))
											.append("\n").toString());
									tempBuffer.add(new StringBuilder().append("  21\n").append(f.format(secondY))
											.append("\n").toString());
								}
							}
							break;
						// objectCount is the variable declared in the LINE_TO case, since all case
						// labels of one switch share one block scope.
						case CUBIC_TO:
							objectCount = String.format("%x", objectId++);
							// All four points are divided by scaleFactor only as they are written;
							// no zero-length test is made for curves, so every CUBIC_TO yields a
							// SPLINE.
							Point s = seg.getStartPoint();
							Point e = seg.getEndPoint();
							Point f1 = seg.getFirstControlPoint();
							Point f2 = seg.getSecondControlPoint();
							if (swapXY) {
								tempBuffer.add("  0\n" + "SPLINE\n" + "  5\n");
								tempBuffer.add(objectCount + "\n" + "100\n" + "AcDbEntity\n");
								tempBuffer.add(new StringBuilder().append("  8\n").append(name).append("\n").toString());
								tempBuffer.add(" 62\n" + "2\n" + "100\n" + "AcDbSpline\n");
								// 70 = 8 marks a planar spline, 71 = 3 its degree, 72 = 8 knots,
								// 73 = 4 control points and 74 = 0 fit points. The knot vector
								// 0,0,0,0,1,1,1,1 makes the cubic pass through its first and last
								// control points, so start, first control, second control and end
								// give the same curve as a cubic Bezier segment.
								tempBuffer.add(" 70\n" + "8\n" + " 71\n" + "3\n" + " 72\n" + "8\n" + " 73\n" + "4\n"
										+ " 74\n" + "0\n" + " 40\n" + "0\n" + " 40\n" + "0\n" + " 40\n" + "0\n"
										+ " 40\n" + "0\n" + " 40\n" + "1\n" + " 40\n" + "1\n" + " 40\n" + "1\n"
										+ " 40\n" + "1\n");
								// Control points follow curve order, start, first control, second
								// control, end, each with a Z of the fixed text 0.0 rather than a
								// formatted value.
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(s.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(s.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(f1.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(f1.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(f2.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(f2.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(e.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(e.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
							} else {
								// Define Default Entity
								tempBuffer.add("  0\n" + "SPLINE\n" + "  5\n");
								tempBuffer.add(objectCount + "\n" + "100\n" + "AcDbEntity\n");
								tempBuffer.add(new StringBuilder().append("  8\n").append(name).append("\n").toString());
								tempBuffer.add(" 62\n" + "2\n" + "100\n" + "AcDbSpline\n");
								tempBuffer.add(" 70\n" + "8\n" + " 71\n" + "3\n" + " 72\n" + "8\n" + " 73\n" + "4\n"
										+ " 74\n" + "0\n" + " 40\n" + "0\n" + " 40\n" + "0\n" + " 40\n" + "0\n"
										+ " 40\n" + "0\n" + " 40\n" + "1\n" + " 40\n" + "1\n" + " 40\n" + "1\n"
										+ " 40\n" + "1\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(s.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(s.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(f1.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(f1.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(f2.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(f2.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
								tempBuffer.add(new StringBuilder().append("  10\n")
										.append(f.format(e.getX() / scaleFactor)).append("\n").toString());
								tempBuffer.add(new StringBuilder().append("  20\n")
										.append(f.format(e.getY() / scaleFactor)).append("\n").toString());
								tempBuffer.add("  30\n" + "0.0\n");
							}
							break;
						// Other segment types take no handle and add no entity text, yet the write
						// and clear below still run for them.
						default:
							break;

						}
						// Writing and clearing per segment keeps tempBuffer to one entity's text
						// rather than the whole job.
						iPort.write(tempBuffer);
						tempBuffer.clear();

					}

				}
			}

			// Closes the ENTITIES section opened before the marks, and EOF ends the file; the
			// close below runs only when every write above succeeded.
			dxfBuffer.add("  0\n" + "ENDSEC\n");
			dxfBuffer.add("  0\n" + "EOF\n");
			iPort.write(dxfBuffer);
			dxfBuffer.clear();
			iPort.close();

		} catch (FileNotFoundException e) {
			// FileNotFoundException and UnsupportedEncodingException are subclasses of
			// IOException, so they must be caught before it; each branch logs a fixed text without
			// the exception's detail and returns false.
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Writes a short HEADER section: $ACADVER AC1014 names the DXF version, and $HANDSEED FFFF is
	 * read as the next free handle, which stays above the entity handles counted up from 0x100 for
	 * up to 0xFEFF entities. Returns false after logging if the write fails.
	 */
	private static boolean writeHeader(IPort port) {
		ByteString dxfBuffer = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);

		dxfBuffer.add("  0\n" + "SECTION\n" + "  2\n" + "HEADER\n" + "  9\n" + "$ACADVER\n" + "  1\n" + "AC1014\n"
				+ "  9\n" + "$HANDSEED\n" + "  5\n" + "FFFF\n" + "  0\n" + "ENDSEC\n");

		try {
			port.write(dxfBuffer);
			dxfBuffer.clear();
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Writes the TABLES section in two pieces around writeLayers: the first ends with the LAYER
	 * table's header (handle 2), writeLayers adds the count and one record per layer, and the
	 * second begins with that table's ENDTAB. The call has to stay between the two writes or the
	 * layer records land inside another table.
	 */
	private static boolean writeTables(IPort port, CutFile cutFile) {
		ByteString dxfBuffer = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);

		try {
			dxfBuffer
					.add("  0\n"
							+ "SECTION\n"
							+ "  2\n"
							+ "TABLES\n"
							+ "  0\n"
							+ "TABLE\n"
							+ "  2\n"
							+ "VPORT\n"
							+ "  5\n"
							+ "8\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     4\n"
							+ "  0\n"
							+ "VPORT\n"
							+ "  5\n"
							+ "2E\n"
							+ "330\n"
							+ "8\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbViewportTableRecord\n"
							+ "  2\n"
							+ "*ACTIVE\n"
							+ " 70\n"
							+ "     0\n"
							+ " 10\n"
							+ "0.0\n"
							+ " 20\n"
							+ "0.0\n"
							+ " 11\n"
							+ "1.0\n"
							+ " 21\n"
							+ "1.0\n"
							+ " 12\n"
							+ "210.0\n"
							+ " 22\n"
							+ "148.5\n"
							+ " 13\n"
							+ "0.0\n"
							+ " 23\n"
							+ "0.0\n"
							+ " 14\n"
							+ "10.0\n"
							+ " 24\n"
							+ "10.0\n"
							+ " 15\n"
							+ "10.0\n"
							+ " 25\n"
							+ "10.0\n"
							+ " 16\n"
							+ "0.0\n"
							+ " 26\n"
							+ "0.0\n"
							+ " 36\n"
							+ "1.0\n"
							+ " 17\n"
							+ "0.0\n"
							+ " 27\n"
							+ "0.0\n"
							+ " 37\n"
							+ "0.0\n"
							+ " 40\n"
							+ "341.0\n"
							+ " 41\n"
							+ "1.24\n"
							+ " 42\n"
							+ "50.0\n"
							+ " 43\n"
							+ "0.0\n"
							+ " 44\n"
							+ "0.0\n"
							+ " 50\n"
							+ "0.0\n"
							+ " 51\n"
							+ "0.0\n"
							+ " 71\n"
							+ "     0\n"
							+ " 72\n"
							+ "   100\n"
							+ " 73\n"
							+ "     1\n"
							+ " 74\n"
							+ "     3\n"
							+ " 75\n"
							+ "     0\n"
							+ " 76\n"
							+ "     0\n"
							+ " 77\n"
							+ "     0\n"
							+ " 78\n"
							+ "     0\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+ "  2\n"
							+ "LTYPE\n"
							+ "  5\n"
							+ "5\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     1\n"
							+ "  0\n"
							+ "LTYPE\n"
							+ "  5\n"
							+ "14\n"
							+ "330\n"
							+ "5\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbLinetypeTableRecord\n"
							+ "  2\n"
							+ "BYBLOCK\n"
							+ " 70\n"
							+ "     0\n"
							+ "  3\n"
							+ "\n"
							+ " 72\n"
							+ "    65\n"
							+ " 73\n"
							+ "     0\n"
							+ " 40\n"
							+ "0.0\n"
							+ "  0\n"
							+ "LTYPE\n"
							+ "  5\n"
							+ "15\n"
							+ "330\n"
							+ "5\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbLinetypeTableRecord\n"
							+ "  2\n"
							+ "BYLAYER\n"
							+ " 70\n"
							+ "     0\n"
							+ "  3\n"
							+ "\n"
							+ " 72\n"
							+ "    65\n"
							+ " 73\n"
							+ "     0\n"
							+ " 40\n"
							+ "0.0\n"
							+ "  0\n"
							+ "LTYPE\n"
							+ "  5\n"
							+ "16\n"
							+ "330\n"
							+ "5\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbLinetypeTableRecord\n"
							+ "  2\n"
							+ "CONTINUOUS\n"
							+ " 70\n"
							+ "     0\n"
							+ "  3\n"
							+ "Solid line\n"
							+ " 72\n"
							+ "    65\n"
							+ " 73\n"
							+ "     0\n"
							+ " 40\n"
							+ "0.0\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+ "  2\n"
							+ "LAYER\n"
							+ "  5\n"
							+ "2\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
			);
			// Must reach the port before writeLayers writes to it, since the layer records
			// continue this text.
			port.write(dxfBuffer);
			dxfBuffer.clear();

			writeLayers(port, cutFile);

			// The rest is fixed: STYLE, VIEW, UCS, APPID, DIMSTYLE and BLOCK_RECORD tables, then
			// ENDSEC. The DIMSTYLE record gives its handle in group 105 and points to the STANDARD
			// style by its handle 11 in group 340. The BLOCK_RECORD handles 1F (*MODEL_SPACE) and
			// 1B (*PAPER_SPACE) are the owners, through group 330, of the blocks writeBlock
			// writes, so a change to one needs the same change in the other.
			dxfBuffer
					.add("  0\n"
							+

							"ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+

							"  2\n"
							+ "STYLE\n"
							+ "  5\n"
							+ "3\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     1\n"
							+ "  0\n"
							+ "STYLE\n"
							+ "  5\n"
							+ "11\n"
							+ "330\n"
							+ "3\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbTextStyleTableRecord\n"
							+ "  2\n"
							+ "STANDARD\n"
							+ " 70\n"
							+ "     0\n"
							+ " 40\n"
							+ "0.0\n"
							+ " 41\n"
							+ "1.0\n"
							+ " 50\n"
							+ "0.0\n"
							+ " 71\n"
							+ "     0\n"
							+ " 42\n"
							+ "2.5\n"
							+ "  3\n"
							+ "txt\n"
							+ "  4\n"
							+ "\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+

							"  2\n"
							+ "VIEW\n"
							+ "  5\n"
							+ "6\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     0\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+

							"  2\n"
							+ "UCS\n"
							+ "  5\n"
							+ "7\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     0\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+

							"  2\n"
							+ "APPID\n"
							+ "  5\n"
							+ "9\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     2\n"
							+ "  0\n"
							+ "APPID\n"
							+ "  5\n"
							+ "12\n"
							+ "330\n"
							+ "9\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbRegAppTableRecord\n"
							+ "  2\n"
							+ "ACAD\n"
							+ " 70\n"
							+ "     0\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+

							"  2\n"
							+ "DIMSTYLE\n"
							+ "  5\n"
							+ "A\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     1\n"
							+ "  0\n"
							+ "DIMSTYLE\n"
							+ "105\n"
							+ "27\n"
							+ "330\n"
							+ "A\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbDimStyleTableRecord\n"
							+ "  2\n"
							+ "ISO-25\n"
							+ " 70\n"
							+ "     0\n"
							+ "  3\n"
							+ "\n"
							+ "  4\n"
							+ "\n"
							+ "  5\n"
							+ "\n"
							+ "  6\n"
							+ "\n"
							+ "  7\n"
							+ "\n"
							+ " 40\n"
							+ "1.0\n"
							+ " 41\n"
							+ "2.5\n"
							+ " 42\n"
							+ "0.625\n"
							+ " 43\n"
							+ "3.75\n"
							+ " 44\n"
							+ "1.25\n"
							+ " 45\n"
							+ "0.0\n"
							+ " 46\n"
							+ "0.0\n"
							+ " 47\n"
							+ "0.0\n"
							+ " 48\n"
							+ "0.0\n"
							+ "140\n"
							+ "2.5\n"
							+ "141\n"
							+ "2.5\n"
							+ "142\n"
							+ "0.0\n"
							+ "143\n"
							+ "0.03937007874016\n"
							+ "144\n"
							+ "1.0\n"
							+ "145\n"
							+ "0.0\n"
							+ "146\n"
							+ "1.0\n"
							+ "147\n"
							+ "0.625\n"
							+ " 71\n"
							+ "     0\n"
							+ " 72\n"
							+ "     0\n"
							+ " 73\n"
							+ "     0\n"
							+ " 74\n"
							+ "     0\n"
							+ " 75\n"
							+ "     0\n"
							+ " 76\n"
							+ "     0\n"
							+ " 77\n"
							+ "     1\n"
							+ " 78\n"
							+ "     8\n"
							+ "170\n"
							+ "     0\n"
							+ "171\n"
							+ "     3\n"
							+ "172\n"
							+ "     1\n"
							+ "173\n"
							+ "     0\n"
							+ "174\n"
							+ "     0\n"
							+ "175\n"
							+ "     0\n"
							+ "176\n"
							+ "     0\n"
							+ "177\n"
							+ "     0\n"
							+ "178\n"
							+ "     0\n"
							+ "270\n"
							+ "     2\n"
							+ "271\n"
							+ "     2\n"
							+ "272\n"
							+ "     2\n"
							+ "273\n"
							+ "     2\n"
							+ "274\n"
							+ "     3\n"
							+ "340\n"
							+ "11\n"
							+ "275\n"
							+ "     0\n"
							+ "280\n"
							+ "     0\n"
							+ "281\n"
							+ "     0\n"
							+ "282\n"
							+ "     0\n"
							+ "283\n"
							+ "     0\n"
							+ "284\n"
							+ "     8\n"
							+ "285\n"
							+ "     0\n"
							+ "286\n"
							+ "     0\n"
							+ "287\n"
							+ "     3\n"
							+ "288\n"
							+ "     0\n"
							+ "  0\n"
							+ "ENDTAB\n"
							+ "  0\n"
							+ "TABLE\n"
							+

							"  2\n"
							+ "BLOCK_RECORD\n"
							+ "  5\n"
							+ "1\n"
							+ "330\n"
							+ "0\n"
							+ "100\n"
							+ "AcDbSymbolTable\n"
							+ " 70\n"
							+ "     1\n"
							+ "  0\n"
							+ "BLOCK_RECORD\n"
							+ "  5\n"
							+ "1F\n"
							+ "330\n"
							+ "1\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbBlockTableRecord\n"
							+ "  2\n"
							+ "*MODEL_SPACE\n"
							+ "  0\n"
							+ "BLOCK_RECORD\n"
							+ "  5\n"
							+ "1B\n"
							+ "330\n"
							+ "1\n"
							+ "100\n"
							+ "AcDbSymbolTableRecord\n"
							+ "100\n"
							+ "AcDbBlockTableRecord\n"
							+ "  2\n"
							+ "*PAPER_SPACE\n"
							+ "  0\n"
							+// END BLOCK_RECORD Table
							"ENDTAB\n" + // END TABLES Section
							" 0\n" + "ENDSEC\n"); // END Section
			port.write(dxfBuffer);
			dxfBuffer.clear();
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Layer records are given handles counting up from "51", and the 70 entry count is always 2
	 * whatever the number of layers is. A layer with no layers in the cut file still gives an
	 * empty LAYER table.
	 */
	static private boolean writeLayers(IPort port, CutFile cutFile) {
		ByteString dxfBuffer = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);

		dxfBuffer.add(" 70\n" + // Maximum # of entries in this table
				"2\n");
		// Uppercase %X gives 51, 52, and so on, with the tenth layer getting 5A, while writeDXF
		// writes entity handles in lowercase.
		int layerHandle = 0x51;
		// Names go in exactly as getName returns them; writeDXF puts the same strings in group 8
		// of each LINE and SPLINE, which is how entities find these records.
		for (ICutLayer cl : cutFile.getLayers()) {

			String name = cl.getName();

			// Define All Layers
			dxfBuffer.add("  0\n" + // Start Defining a layer
					"LAYER\n" + "  5\n" + // The handle of this entry, in hex
					String.format("%X", layerHandle++) + "\n" + "100\n" + // subclass data marker
					"AcDbSymbolTableRecord\n" + "100\n" + // subclass data marker
					"AcDbLayerTableRecord\n" + "  2\n" + // Layer Name
					name + "\n" + " 70\n" + "0\n" + "  6\n" + // Linetype name
					"CONTINUOUS\n");
		}
		// All records are written in one call after the loop, so every layer record sits in
		// dxfBuffer at once.
		try {
			port.write(dxfBuffer);
			dxfBuffer.clear();
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Writes the fixed BLOCKS section with empty *MODEL_SPACE and *PAPER_SPACE blocks. Handles
	 * 20/21 and 1C/1D are their BLOCK and ENDBLK entries, owned through group 330 by the
	 * BLOCK_RECORD handles 1F and 1B from writeTables, and group 67 = 1 puts the paper-space pair
	 * in paper space. Nothing here reads the cut file.
	 */
	static private boolean writeBlock(IPort port) {
		ByteString dxfBuffer = new ByteString(CutFileDXFUtils.MAX_BUFFER_SIZE);

		dxfBuffer.add("  0\n" + "SECTION\n" + "  2\n" + "BLOCKS\n" + "  0\n" + "BLOCK\n" + "  5\n" + "20\n" + "330\n"
				+ "1F\n" + "100\n" + "AcDbEntity\n" + "  8\n" + "0\n" + "100\n" + "AcDbBlockBegin\n" + "  2\n"
				+ "*MODEL_SPACE\n"
				+ " 70\n" + "     0\n" + " 10\n" + "0.0\n" + " 20\n" + "0.0\n" + " 30\n" + "0.0\n" + "  3\n"
				+ "*MODEL_SPACE\n"
				+ "  1\n" + "\n" + "  0\n" + "ENDBLK\n" + "  5\n" + "21\n" + "330\n" + "1F\n" + "100\n" + "AcDbEntity\n"
				+ "  8\n" + "0\n" + "100\n" + "AcDbBlockEnd\n" + "  0\n" + "BLOCK\n" + "  5\n" + "1C\n" + "330\n"
				+ "1B\n" + "100\n"
				+ "AcDbEntity\n" + " 67\n" + "     1\n" + "  8\n" + "0\n" + "100\n" + "AcDbBlockBegin\n" + "  2\n"
				+ "*PAPER_SPACE\n" + "  1\n" + "\n" + "  0\n" + "ENDBLK\n" + "  5\n" + "1D\n" + "330\n" + "1B\n" + "100\n"
				+ "AcDbEntity\n" + " 67\n" + "     1\n" + "  8\n" + "0\n" + "100\n"
				+ "AcDbBlockEnd\n" + "  0\n" + "ENDSEC\n");

		try {
			port.write(dxfBuffer);
			dxfBuffer.clear();
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(CutFileDXFUtils.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Has an empty body, so running this class as a program writes nothing.
	 */
	public static void main(String[] args) {
	}

	/**
	 * Prints a message and ends the JVM with status 0, whatever other threads are doing;
	 * System.exit does not return normally, so the return after it is not reached.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);
		return;
	}

}
