package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.page.IPageTile;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Bookkeeping of the images of a job: the sources in their stacking order (the first is at the
 * back) and the tiles of every source page image. The list is saved with the job. It also
 * provides the "Images" list, in which selecting an image selects its tiles.
 */
public class JobList implements IVisualProxyProvider
{
	public static final UIProperty UI_JOBLIST = new UIProperty("JOB_LIST");

	/** Not saved with the list; the job manager sets it again for a list read back. */
	transient PageManager pageManager;

	/** The sources in z-order: index 0 is at the back, the last one in front. */
	private ArrayList<ISource> sources;

	/** The tiles of each source page image, in the order the images were tiled. */
	private LinkedHashMap<ISourcePageImage, ArrayList<ISourceTile>> tiles;

	/** Sources removed from the job: a rip that reports back for one of them tiles it no more. */
	private transient Set<ISource> removedSources;

	private transient JPanel listPanel;
	private transient JList<ISource> sourceList;
	private transient DefaultListModel<ISource> listModel;
	private transient boolean updatingSelection;

	public JobList(PageManager pageManager)
	{
		this.pageManager = pageManager;
		this.sources = new ArrayList<ISource>();
		this.tiles = new LinkedHashMap<ISourcePageImage, ArrayList<ISourceTile>>();
	}

	/**
	 * Called when the list is read back with a saved job.
	 */
	private Object readResolve()
	{
		if (sources == null)
			sources = new ArrayList<ISource>();
		if (tiles == null)
			tiles = new LinkedHashMap<ISourcePageImage, ArrayList<ISourceTile>>();
		return this;
	}

	/**
	 * Returns the page manager of the job; null only while a list read back with a saved job has
	 * not been given its page manager yet.
	 */
	private PageManager getPageManager()
	{
		return pageManager;
	}

	// *** sources ***

	public synchronized Collection<ISource> getSources()
	{
		return new ArrayList<ISource>(sources);
	}

	/**
	 * Adds the sources that are not in the list yet, in front of the others.
	 */
	public void addSources(Collection<ISource> newSources)
	{
		synchronized (this)
		{
			for (ISource source : newSources)
			{
				if (!sources.contains(source))
					sources.add(source);
			}
		}
		updateList();
	}

	/**
	 * Removes a source with the tiles of all its page images; the tiles are cleaned up.
	 */
	public void removeSource(ISource source)
	{
		Collection<ISourceTile> removed = new ArrayList<ISourceTile>();
		synchronized (this)
		{
			sources.remove(source);
			if (removedSources == null)
				removedSources = Collections.newSetFromMap(new WeakHashMap<ISource, Boolean>());
			removedSources.add(source);
			ArrayList<ISourcePageImage> images = new ArrayList<ISourcePageImage>(tiles.keySet());
			for (ISourcePageImage spi : images)
			{
				if (spi.getSourcePage().getSource() == source)
					removed.addAll(tiles.remove(spi));
			}
		}
		for (ISourceTile tile : removed)
			tile.cleanup();
		updateList();
	}

	/**
	 * Drops the tiles of page images whose page no longer belongs to the source.
	 */
	public void updateSourcePages(ISource source)
	{
		Collection<ISourceTile> removed = new ArrayList<ISourceTile>();
		synchronized (this)
		{
			Collection<ISourcePage> pages = source.getSourcePageList();
			ArrayList<ISourcePageImage> images = new ArrayList<ISourcePageImage>(tiles.keySet());
			for (ISourcePageImage spi : images)
			{
				ISourcePage page = spi.getSourcePage();
				if (page.getSource() == source && (pages == null || !pages.contains(page)))
					removed.addAll(tiles.remove(spi));
			}
		}
		for (ISourceTile tile : removed)
			tile.cleanup();
		updateList();
	}

	/**
	 * Drops the tiles of images that no longer belong to the source page.
	 */
	public void updateSourcePageImages(ISourcePage sourcePage)
	{
		Collection<ISourceTile> removed = new ArrayList<ISourceTile>();
		synchronized (this)
		{
			Collection<ISourcePageImage> images = sourcePage.getSourcePageImages();
			ArrayList<ISourcePageImage> keys = new ArrayList<ISourcePageImage>(tiles.keySet());
			for (ISourcePageImage spi : keys)
			{
				if (spi.getSourcePage() == sourcePage && (images == null || !images.contains(spi)))
					removed.addAll(tiles.remove(spi));
			}
		}
		for (ISourceTile tile : removed)
			tile.cleanup();
	}

	/**
	 * Called when a source page has changed; refreshes its entry in the list.
	 */
	public void sourcePageChanged(ISourcePage sourcePage)
	{
		updateList();
	}

	// *** tiles ***

	/**
	 * Sets the tiles of a source page image. Tiles it had before that are not among the new ones
	 * are cleaned up.
	 */
	public void setTiles(ISourcePageImage spi, Collection<ISourceTile> newTiles)
	{
		ArrayList<ISourceTile> old;
		ArrayList<ISourceTile> list = new ArrayList<ISourceTile>(newTiles);
		synchronized (this)
		{
			if (removedSources != null && removedSources.contains(spi.getSourcePage().getSource()))
				return;
			old = tiles.put(spi, list);
		}
		spi.setTiles(list);
		if (old != null)
		{
			for (ISourceTile tile : old)
			{
				if (!list.contains(tile))
					tile.cleanup();
			}
		}
	}

	public synchronized Collection<ISourceTile> getSourceTiles(ISourcePageImage spi)
	{
		ArrayList<ISourceTile> list = tiles.get(spi);
		return list == null ? new ArrayList<ISourceTile>() : new ArrayList<ISourceTile>(list);
	}

	public synchronized Collection<ISourceTile> getSourceTiles(ISourcePage sourcePage)
	{
		ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
		for (Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> entry : tiles.entrySet())
		{
			if (entry.getKey().getSourcePage() == sourcePage)
				result.addAll(entry.getValue());
		}
		return result;
	}

	public synchronized Collection<ISourceTile> getSourceTiles(ISource source)
	{
		ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
		for (Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> entry : tiles.entrySet())
		{
			if (entry.getKey().getSourcePage().getSource() == source)
				result.addAll(entry.getValue());
		}
		return result;
	}

	/**
	 * Returns all tiles, those of the source at the back first.
	 */
	public synchronized Collection<ISourceTile> getAllSourceTiles()
	{
		ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
		for (ISource source : sources)
			result.addAll(getSourceTiles(source));
		// tiles of page images whose source is not (or no longer) listed
		for (Map.Entry<ISourcePageImage, ArrayList<ISourceTile>> entry : tiles.entrySet())
		{
			if (!sources.contains(entry.getKey().getSourcePage().getSource()))
				result.addAll(entry.getValue());
		}
		return result;
	}

	/**
	 * Returns the tiles placed on the given page.
	 */
	public synchronized Collection<ISourceTile> getAllSourceTiles(int page)
	{
		ArrayList<ISourceTile> result = new ArrayList<ISourceTile>();
		for (ISourceTile tile : getAllSourceTiles())
		{
			if (tile.getPlacement() != null && tile.getPlacement().getPage() == page)
				result.add(tile);
		}
		return result;
	}

	public synchronized int getTileCount()
	{
		int count = 0;
		for (ArrayList<ISourceTile> list : tiles.values())
			count += list.size();
		return count;
	}

	/**
	 * Returns the highest page a tile is placed on, or 0 when no tile is placed.
	 */
	public synchronized int getMaxPage()
	{
		int maxPage = 0;
		for (ArrayList<ISourceTile> list : tiles.values())
		{
			for (ISourceTile tile : list)
			{
				if (tile.getPlacement() != null)
					maxPage = Math.max(maxPage, tile.getPlacement().getPage());
			}
		}
		return maxPage;
	}

	// *** z-order: all tiles of a source share the position of their source ***

	public synchronized int getSourceZOrder(ISourceTile tile)
	{
		return sources.indexOf(tile.getSource());
	}

	public void moveSourceToFront(ISourceTile tile)
	{
		synchronized (this)
		{
			ISource source = tile.getSource();
			if (sources.remove(source))
				sources.add(source);
		}
		updateList();
	}

	public void moveSourceToBack(ISourceTile tile)
	{
		synchronized (this)
		{
			ISource source = tile.getSource();
			if (sources.remove(source))
				sources.add(0, source);
		}
		updateList();
	}

	public void moveSourceForward(ISourceTile tile)
	{
		synchronized (this)
		{
			ISource source = tile.getSource();
			int index = sources.indexOf(source);
			if (index >= 0 && index < sources.size() - 1)
			{
				sources.set(index, sources.get(index + 1));
				sources.set(index + 1, source);
			}
		}
		updateList();
	}

	public void moveSourceBackward(ISourceTile tile)
	{
		synchronized (this)
		{
			ISource source = tile.getSource();
			int index = sources.indexOf(source);
			if (index > 0)
			{
				sources.set(index, sources.get(index - 1));
				sources.set(index - 1, source);
			}
		}
		updateList();
	}

	// *** the "Images" list ***

	public JComponent createProxy(UIProperty property, UIType type)
	{
		if (!UI_JOBLIST.equals(property))
			return null;

		if (listPanel == null)
		{
			listModel = new DefaultListModel<ISource>();
			sourceList = new JList<ISource>(listModel);
			sourceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			sourceList.setCellRenderer(new DefaultListCellRenderer()
			{
				private static final long serialVersionUID = 2937012561853302846L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus)
				{
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof ISource)
					{
						ISource source = (ISource) value;
						String name = source.getInputFile() != null ? source.getInputFile().getName() : "";
						int pages = source.getSourcePageList() != null ? source.getSourcePageList().size() : 0;
						setText(pages > 1 ? name + " (" + pages + ")" : name);
					}
					return this;
				}
			});
			sourceList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if (e.getValueIsAdjusting() || updatingSelection)
						return;
					selectTilesOfSources(sourceList.getSelectedValuesList());
				}
			});
			listPanel = new JPanel(new BorderLayout());
			listPanel.setOpaque(false);
			listPanel.add(sourceList, BorderLayout.CENTER);
		}
		updateList();
		return listPanel;
	}

	/**
	 * Selects the tiles of the sources chosen in the list.
	 */
	private void selectTilesOfSources(List<ISource> selectedSources)
	{
		PageManager pm = getPageManager();
		if (pm == null)
		{
			for (ISourceTile tile : getAllSourceTiles())
				tile.setSelected(selectedSources.contains(tile.getSource()));
			return;
		}
		Collection<IPageTile> toSelect = new LinkedList<IPageTile>();
		for (ISource source : selectedSources)
			toSelect.addAll(getSourceTiles(source));
		if (toSelect.isEmpty())
			pm.deselectAllTiles();
		else
			pm.selectTiles(toSelect);
	}

	/**
	 * Shows in the list which images have selected tiles.
	 */
	public void updateSelection()
	{
		if (sourceList == null)
			return;
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					updateSelection();
				}
			});
			return;
		}
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < listModel.size(); i++)
		{
			for (ISourceTile tile : getSourceTiles(listModel.get(i)))
			{
				if (tile.isSelected())
				{
					indices.add(i);
					break;
				}
			}
		}
		int[] selected = new int[indices.size()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = indices.get(i);
		updatingSelection = true;
		try
		{
			sourceList.setSelectedIndices(selected);
		}
		finally
		{
			updatingSelection = false;
		}
	}

	/**
	 * Refills the list from the sources, the one in front first.
	 */
	private void updateList()
	{
		if (listModel == null)
			return;
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					updateList();
				}
			});
			return;
		}
		Collection<ISource> current = getSources();
		updatingSelection = true;
		try
		{
			listModel.clear();
			ArrayList<ISource> frontFirst = new ArrayList<ISource>(current);
			for (int i = frontFirst.size() - 1; i >= 0; i--)
				listModel.addElement(frontFirst.get(i));
		}
		finally
		{
			updatingSelection = false;
		}
		updateSelection();
	}
}
