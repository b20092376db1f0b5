package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutfile.svg.CutFileSVGUtils;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutserver.messages.CutFileSelectedMessage;
import onyx.cutter.ICutter;
import onyx.framework.controls.PageScrollRuler;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ZoomMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * The cut job of the cut server window: the cut documents selected in the cutter lists, opened from
 * disk or found by a scan. The first document is the one shown and edited; job options set through
 * the tools apply to every selected document. The preview, the layers tool and the toolbar are its
 * proxies and are told of changes through an EventType hint.
 */
@LanguageResourceKey("cutserver")
public class CutJob implements IVisualProxyProvider {

	public static final UIProperty UI_PREVIEW = new UIProperty("onyx.cutserver.CutJob.UI_PREVIEW");
	public static final UIProperty UI_LAYERSTOOL = new UIProperty("onyx.cutserver.CutJob.UI_LAYERSTOOL");
	public static final UIProperty UI_TOOLBARTOOL = new UIProperty("onyx.cutserver.CutJob.UI_TOOLBARTOOL");

	/**
	 * The hints handed to the proxies on a change.
	 */
	public static enum EventType { NEW_CUT_JOB, PATH_CHANGE, SELECTION_CHANGE }

	private final VisualProxyManager proxyManager = new VisualProxyManager();
	private final List<CutDocument> documents = new ArrayList<CutDocument>();
	private Dimension jobSize = new Dimension(0, 0);

	public CutJob() {
	}

	public JComponent createProxy(UIProperty desiredProperty, UIType desiredType) {
		if (UI_PREVIEW.equals(desiredProperty))
			return proxyManager.addProxy(new PreviewProxy());
		if (UI_LAYERSTOOL.equals(desiredProperty))
			return proxyManager.addProxy(new CutLayersTool(this));
		if (UI_TOOLBARTOOL.equals(desiredProperty))
			return proxyManager.addProxy(new CutToolbarUI(this));
		return null;
	}

	// Documents

	public List<CutDocument> getCutDocuments() {
		return documents;
	}

	/**
	 * Replaces the job with the one document (none when null).
	 */
	public void setCutDocument(CutDocument document) {
		List<CutDocument> list = new LinkedList<CutDocument>();
		if (document != null)
			list.add(document);
		setCutDocuments(list);
	}

	/**
	 * Replaces the job with the given documents; unsaved changes are offered for saving first.
	 * Documents that cannot be loaded are left out.
	 */
	public void setCutDocuments(List<CutDocument> newDocuments) {
		checkSave();
		documents.clear();
		for (CutDocument doc : newDocuments) {
			if (doc.isLoaded() || doc.load())
				documents.add(doc);
		}
		readJobSize();
		notifyProxies(EventType.NEW_CUT_JOB);
	}

	public boolean hasActiveJob() {
		return getCutFile() != null;
	}

	public ICutFile getCutFile() {
		return documents.isEmpty() ? null : documents.get(0).getCutFile();
	}

	public ICutter getCutter() {
		return documents.isEmpty() ? null : documents.get(0).getCutter();
	}

	// Job options (read from the shown document, set on all)

	public CutRotation getRotation() {
		return documents.isEmpty() ? CutRotation.ROTATE_0 : documents.get(0).getRotate();
	}

	public void setRotation(CutRotation rotation) {
		for (CutDocument doc : documents)
			doc.setRotate(rotation);
	}

	public boolean getMirrorCut() {
		return documents.isEmpty() ? false : documents.get(0).getMirrorCut();
	}

	public void setMirrorCut(boolean mirror) {
		for (CutDocument doc : documents)
			doc.setMirrorCut(mirror);
	}

	public void setAlignmentMethod(CutAlignmentMethod method) {
		for (CutDocument doc : documents)
			doc.setAlignmentMethod(method);
	}

	public double getXScale() {
		return documents.isEmpty() ? 1.0 : documents.get(0).getXScale();
	}

	public double getYScale() {
		return documents.isEmpty() ? 1.0 : documents.get(0).getYScale();
	}

	public void setXCopies(int copies) {
		for (CutDocument doc : documents)
			doc.setXCopies(copies);
	}

	public void setYCopies(int copies) {
		for (CutDocument doc : documents)
			doc.setYCopies(copies);
	}

	public void setXGap(double gap) {
		for (CutDocument doc : documents)
			doc.setXGap(gap);
	}

	public void setYGap(double gap) {
		for (CutDocument doc : documents)
			doc.setYGap(gap);
	}

	/**
	 * The size in mm of one copy of the shown cut file.
	 */
	public Dimension getJobSize() {
		return jobSize;
	}

	/**
	 * Reads the size of the shown cut file again and redraws the preview.
	 */
	public void updateJobSize() {
		readJobSize();
		notifyProxies(EventType.PATH_CHANGE);
	}

	private void readJobSize() {
		ICutFile cutFile = getCutFile();
		jobSize = (cutFile == null) ? new Dimension(0, 0) : new Dimension(cutFile.getWidth_mm(), cutFile.getHeight_mm());
	}

	public void setDirtyFlag() {
		for (CutDocument doc : documents)
			doc.setDirtyFlag(true);
	}

	public void updatePathInformation() {
		notifyProxies(EventType.PATH_CHANGE);
	}

	public void updateUISelection() {
		notifyProxies(EventType.SELECTION_CHANGE);
	}

	/**
	 * Tells every proxy of the event on the Swing thread. Each event is delivered, unlike
	 * VisualProxyManager.updateProxies, which drops hints that come while an update is queued.
	 */
	private void notifyProxies(final EventType event) {
		Runnable update = new Runnable() {
			public void run() {
				for (IVisualProxy proxy : proxyManager.getProxies())
					proxy.updateProxy(event);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			update.run();
		else
			SwingUtilities.invokeLater(update);
	}

	// Actions

	/**
	 * Offers to save the documents changed since they were loaded or saved (and still on disk).
	 */
	public void checkSave() {
		boolean dirty = false;
		for (CutDocument doc : documents)
			dirty |= doc.isDirty() && doc.getFile().exists();
		if (!dirty)
			return;
		ConfirmDialog dialog = new ConfirmDialog(true, "", getString("save_changes_question"), false);
		dialog.showDialog(true);
		for (CutDocument doc : documents) {
			if (doc.isDirty()) {
				if (dialog.yesPressed() && doc.getFile().exists())
					doc.save();
				else
					doc.setDirtyFlag(false);
			}
		}
	}

	/**
	 * Deletes the files of the job, asking first unless the user turned the warning off.
	 */
	public void delete(boolean confirm) {
		if (documents.isEmpty())
			return;
		if (confirm && Boolean.parseBoolean(OnyxApp.getProperty("display_delete_warning", "true"))) {
			ConfirmDialog dialog = new ConfirmDialog(true, "", getString("confirm_delete_question"), true);
			dialog.showDialog(true);
			if (dialog.dontShowSelected()) {
				OnyxApp.setProperty("display_delete_warning", "false");
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}
			if (!dialog.yesPressed())
				return;
		}
		for (CutDocument doc : documents) {
			doc.setDirtyFlag(false);
			doc.delete();
		}
		setCutDocument(null);
		Messenger.publish(this, new CutFileSelectedMessage());
	}

	/**
	 * Opens cut files (XML, or SVG converted to XML in the input folder) for the cutter chosen in
	 * the dialog.
	 */
	public void showOpenFileDialog() {
		CutServerFileChooser chooser = new CutServerFileChooser(OnyxApp.getOwningFrame(), OnyxApp.getProperty("job_browse_dir"));
		if (!chooser.showOpenDialog())
			return;
		ICutter cutter = chooser.getSelectedCutter();
		List<CutDocument> list = new LinkedList<CutDocument>();
		for (File file : chooser.getSelectedFiles()) {
			if (file.getName().toLowerCase().endsWith(".svg")) {
				CutFile cutFile = CutFileSVGUtils.readSVG(file.getAbsolutePath(), null);
				if (cutFile == null)
					continue;
				if (cutter != null)
					cutFile.setDeviceName(cutter.getCutterType().getPShopID());
				String name = file.getName();
				file = new File(CutServerApp.getInputDir(), name.substring(0, name.length() - 3) + "xml");
				if (!CutFileSVGUtils.writeXML(cutFile, file))
					continue;
			}
			list.add(cutter != null ? new CutDocument(file, cutter) : new CutDocument(file));
		}
		setCutDocuments(list);
		Messenger.publish(this, new CutFileSelectedMessage());
	}

	/**
	 * Asks for a scanned job name and opens the listed file of that name.
	 */
	public void showScanDialog() {
		ArrayList<String> names = new ArrayList<String>();
		List<CutFileInfo> infos = new ArrayList<CutFileInfo>(CutServerApp.getInstance().getCutterFileListManager().getAllActiveFiles());
		for (CutFileInfo info : infos) {
			String name = info.getFileName();
			if (name != null)
				names.add(name);
		}
		ScanDialog dialog = new ScanDialog(names);
		dialog.showDialog(true);
		if (!dialog.acceptPressed())
			return;
		String accepted = dialog.getAcceptedText();
		for (CutFileInfo info : infos) {
			if (accepted.equalsIgnoreCase(info.getFileName())) {
				setCutDocument(new CutDocument(info.file));
				Messenger.publish(this, new CutFileSelectedMessage());
				return;
			}
		}
	}

	static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(CutJob.class, key);
	}

	/**
	 * The preview proxy: the job preview in a scroll pane with rulers. It forwards the mouse to the
	 * preview, draws the rubber band of a drag selection and follows zoom messages.
	 */
	class PreviewProxy extends JPanel implements IVisualProxy, ISubscriber {
		private static final long serialVersionUID = 1L;
		private final CutJobPreviewUI preview;
		private final PageScrollRuler scrollPane;
		private double zoom = 1.0;
		private Point dragStart;

		PreviewProxy() {
			super(new BorderLayout());
			preview = new CutJobPreviewUI(CutJob.this, this);
			scrollPane = new PageScrollRuler();
			scrollPane.setViewportView(preview);
			scrollPane.setRulerEnabled(Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false")));
			add(scrollPane, BorderLayout.CENTER);

			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					preview.requestFocusInWindow();
					if (preview.mousePressed(e) == null && SwingUtilities.isLeftMouseButton(e))
						dragStart = e.getPoint();
				}

				public void mouseReleased(MouseEvent e) {
					if (dragStart != null) {
						Rectangle rect = new Rectangle(dragStart);
						rect.add(e.getPoint());
						dragStart = null;
						preview.setDashRect(null);
						preview.selectShapes(rect, e.isShiftDown() || e.isControlDown());
						updateUISelection();
					}
					else
						preview.mouseReleased(e);
				}

				public void mouseDragged(MouseEvent e) {
					if (dragStart != null) {
						Rectangle rect = new Rectangle(dragStart);
						rect.add(e.getPoint());
						preview.setDashRect(rect);
					}
				}

				public void mouseMoved(MouseEvent e) {
					preview.mouseMoved(e);
				}

				public void mouseClicked(MouseEvent e) {
					preview.mouseClicked(e);
				}

				public void mouseEntered(MouseEvent e) {
					preview.mouseEntered(e);
				}

				public void mouseExited(MouseEvent e) {
					preview.mouseExited(e);
				}
			};
			preview.addMouseListener(mouse);
			preview.addMouseMotionListener(mouse);

			Messenger.subscribe(this, ZoomMessage.MESSAGE_ZOOM);
			Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object hint) {
			if (EventType.SELECTION_CHANGE.equals(hint)) {
				preview.updateSelection();
				return;
			}
			preview.resetShapesOnScreen();
			preview.update();
			preview.animatePaths(hasActiveJob() && Boolean.parseBoolean(OnyxApp.getProperty("animate_cut_paths", "false")));
			preview.revalidate();
		}

		public void receiveMessage(Object sender, Message message) {
			if (message instanceof ZoomMessage) {
				switch (((ZoomMessage) message).getZoomType()) {
				case ZoomMessage.ZOOM_IN:
					zoom *= 1.25;
					break;
				case ZoomMessage.ZOOM_OUT:
					zoom /= 1.25;
					break;
				default:
					zoom = zoomToFit();
					break;
				}
				preview.setZoom(zoom);
				preview.resetShapesOnScreen();
				preview.revalidate();
			}
			else if (message instanceof AdminSettingsChangedMessage) {
				scrollPane.setRulerEnabled(Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false")));
				updateProxy(EventType.PATH_CHANGE);
			}
		}

		/**
		 * The zoom at which the whole job fits the visible area.
		 */
		private double zoomToFit() {
			Dimension size = preview.getPreferredSize();
			Dimension view = scrollPane.getViewport().getExtentSize();
			if (size.width <= 0 || size.height <= 0 || view.width <= 0 || view.height <= 0)
				return 1.0;
			return zoom * Math.min((double) view.width / size.width, (double) view.height / size.height);
		}
	}
}
