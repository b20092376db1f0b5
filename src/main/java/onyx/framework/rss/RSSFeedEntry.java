package onyx.framework.rss;

import com.sun.syndication.feed.synd.SyndCategoryImpl;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndLink;
import com.sun.syndication.feed.synd.SyndPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Used to wrap SyndEntryImpl for easier use
 */
public class RSSFeedEntry {
    /**
     * Every getter delegates straight to the wrapped entry, so a null entry makes each call throw
     * NullPointerException.
     */
    private SyndEntryImpl entry;

    public RSSFeedEntry(SyndEntryImpl entry)
    {
        this.entry = entry;
    }
    
    /**
     * Gets the author listed on this entry
     */
    public String getAuthor() {
    	return entry.getAuthor();
    }

    /**
     * Gets a list of authors listed on this entry
     */
    public ArrayList<SyndPerson> getAuthors() {
		// Same filtering as in RSSFeed: elements of the wrong type are skipped, and the result is
		// never null.
		List authors = entry.getAuthors();
		ArrayList<SyndPerson> authorList = new ArrayList<SyndPerson>();
        
        if ((authors == null) || (authors.size() <= 0))
            return authorList;
        
        for (int i = 0; i < authors.size(); ++i) {
            if (authors.get(i) instanceof SyndPerson)
            	authorList.add((SyndPerson)authors.get(i));
        }
        return authorList;
    }

    /**
     * Gets all of the categories under this entry
     */
    public ArrayList<SyndCategoryImpl> getCategories() {
    	List categories = entry.getCategories();
    	ArrayList<SyndCategoryImpl> categoryList = new ArrayList<SyndCategoryImpl>();
    	      
        if ((categories == null) || (categories.size() <= 0))
            return categoryList;
        
        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i) instanceof SyndCategoryImpl) {
                categoryList.add((SyndCategoryImpl)categories.get(i));
            	
            }
        }
        return categoryList;

    }

    /**
     * Gets the content for this entry.
     */
    public ArrayList<SyndContentImpl> getContents() {
    	List contents = entry.getContents();
    	ArrayList<SyndContentImpl> contentList = new ArrayList<SyndContentImpl>();
    	
        if ((contents == null) || (contents.size() <= 0))
            return contentList;
        
        for (int i = 0; i < contents.size(); ++i) {
            if (contents.get(i) instanceof SyndContentImpl)
            	contentList.add((SyndContentImpl)contents.get(i));
        }
        return contentList;
    }

    /**
     * Gets a list of contributors to show for this entry
     */
    public ArrayList<SyndPerson> getContributors() {
		List people = entry.getContributors();
		ArrayList<SyndPerson> contributorList = new ArrayList<SyndPerson>();
        
        if ((people == null) || (people.size() <= 0))
            return contributorList;
        
        for (int i = 0; i < people.size(); ++i) {
            if (people.get(i) instanceof SyndPerson)
            	contributorList.add((SyndPerson)people.get(i));
        }
        return contributorList;
    }

    /**
     * Gets the description value for this entry
     */
    public String getDescription() {
    	// Entries without a description return null rather than an empty string, and TopicLabel
    	// later passes that value to setText.
    	SyndContent description = entry.getDescription();
    	if (description == null)
    		return null;
    	return description.getValue();
    }
    
    /**
     * Gets a collection of 'Enclosures' (multimedia content, etc.)
     */
    public ArrayList<SyndEnclosure> getEnclosures() {
    	List enclosures = entry.getEnclosures();
    	ArrayList<SyndEnclosure> enclosuresList = new ArrayList<SyndEnclosure>();
        
        if ((enclosures == null) || (enclosures.size() <= 0))
            return enclosuresList;
        
        for (int i = 0; i < enclosures.size(); ++i) {
            if (enclosures.get(i) instanceof SyndEnclosure)
            	enclosuresList.add((SyndEnclosure)enclosures.get(i));
        }
        return enclosuresList;

    }

    /**
     * Gets the primary link for this entry.
     */
    public String getLink() {
    	return entry.getLink();
    }

    /**
     * Gets a list of links for this feed entry
     */
    public ArrayList<String> getLinks() {
		List links = entry.getLinks();
		ArrayList<String> linkList = new ArrayList<String>();
        
        if ((links == null) || (links.size() <= 0))
            return linkList;
        
        for (int i = 0; i < links.size(); ++i) {
            if (links.get(i) instanceof SyndLink)
            	linkList.add(((SyndLink)links.get(i)).getHref());
        }
        return linkList;

    }
    
    /**
     * Get the date this was published
     */
    public Date getPublishedDate() {
    	return entry.getPublishedDate();
    }
    
    /**
     * Get the title of the entry
     */
    public String getTitle() {
    	return entry.getTitle();
    }
    
    /**
     * Get the date this was updated
     */
    public Date getUpdateDate() {
    	return entry.getUpdatedDate();
    }
    
    /**
     * Gets the URI this entry points to
     */
    public String getUri() {
    	return entry.getUri();
    }
    
    /**
     * Returns null when the entry has no title.
     */
    public String toString()
    {
    	return getTitle();
    	
    }
}
