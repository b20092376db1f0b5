package onyx.framework.rss;

import com.sun.syndication.feed.synd.SyndCategoryImpl;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.feed.synd.SyndLink;
import com.sun.syndication.feed.synd.SyndPerson;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import onyx.framework.utils.ImageUtil;

/**
 * This class wraps the syndication feed (rome library) in order to make it
 * friendly when used with Swing.
 */
public class RSSFeed {
    private SyndFeed feed;

    /**
     * Constructs an RSSFeed object from an URL
     * @param url URL to parse the feed from
     */
    public RSSFeed(URL url) 
    {
        // Any failure while fetching or parsing leaves an empty SyndFeedImpl in place, so every
        // getter below still works on a feed that could not be read and returns null or empty
        // values instead of throwing.
        try {
            feed = new SyndFeedInput().build(new XmlReader(url));
        } catch (Exception e) {
            feed = new SyndFeedImpl();
            System.out.println(
                    "The RSS feed for " + url + " was not able to be created.");
        }
    }
    
    /**
     * Gets the author for the RSS feed. Null if none specified
     */
    public String getAuthor() {
    	return feed.getAuthor();
    }

    /**
     * Gets a collection of SyndPersons
     */
    public ArrayList<SyndPerson> getAuthors() {
    	// The library hands back a raw List. Each getter copies only elements of the expected type
    	// into a new typed list, skips anything else, and returns an empty list, never null, when
    	// the source is null or empty.
    	List authors = feed.getAuthors();
    	ArrayList<SyndPerson> authorsList = new ArrayList<SyndPerson>();
        
        if ((authors == null) || (authors.size() <= 0))
            return authorsList;
        
        for (int i = 0; i < authors.size(); ++i) {
            if (authors.get(i) instanceof SyndPerson)
                authorsList.add((SyndPerson)authors.get(i));
        }
        
        return authorsList;

    }

    /**
     * Gets a collection of SyndCategoryImpls
     */
    public ArrayList<SyndCategoryImpl> getCategories() {
    	List categories = feed.getCategories();
    	ArrayList<SyndCategoryImpl> categoriesList
        	= new ArrayList<SyndCategoryImpl>();
    	
        if ((categories == null) || (categories.size() <= 0))
            return categoriesList;
        
        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i) instanceof SyndCategoryImpl)
            	categoriesList.add((SyndCategoryImpl)categories.get(i));
        }
        
        return categoriesList;

    }

    /**
     * Gets the contributors for the RSS feed
     */
    public ArrayList<SyndPerson> getContributors() {
    	List people = feed.getContributors();
    	ArrayList<SyndPerson> contributors = new ArrayList<SyndPerson>();
        
        if ((people == null) || (people.size() <= 0))
            return contributors;
        
        for (int i = 0; i < people.size(); ++i) {
            if (people.get(i) instanceof SyndPerson)
                contributors.add((SyndPerson)people.get(i));
        }
        
        return contributors;

    }

    /**
     * Gets the copyright string for the RSS feed
     */
    public String getCopyright() {
    	return feed.getCopyright();
    }

    /**
     * Gets the description tag for the RSS feed
     */
    public String getDescription() {
    	return feed.getDescription();
    }

    /**
     * Gets the encoding format for the RSS feed
     */
    public String getEncoding() {
    	return feed.getEncoding();
    }

    /**
     * Goes through all entries in the feed and constructs a wrapper object for each of them
     */
    public ArrayList<RSSFeedEntry> getEntries() {
    	List entries = feed.getEntries();
    	ArrayList<RSSFeedEntry> entriesList = new ArrayList<RSSFeedEntry>();
        
        if ((entries == null) || (entries.size() <= 0))
            return entriesList;
        
        for (int i = 0; i < entries.size(); ++i) {
            // Entries that are not SyndEntryImpl are dropped, because RSSFeedEntry wraps only that
            // concrete type.
            if (entries.get(i) instanceof SyndEntryImpl) {
            	SyndEntryImpl theEntry = (SyndEntryImpl)entries.get(i);
            	entriesList.add(new RSSFeedEntry(theEntry));
            }
        }
        
        return entriesList;

    }

    /**
     * Gets the type of the RSS feed
     */
    public String getFeedType() {
    	return feed.getFeedType();
    }

    /**
     * Gets the image associated with the RSS feed, or null if there is none
     */
    public ImageIcon getImage() {

        // The image is fetched over the network on every call, with no caching. A malformed URL or
        // an I/O error prints a stack trace and yields null, the same as when no image is present.
        try {
            SyndImage image = feed.getImage();
            if (image == null)
            	return null;
            
            String imageUrl = image.getUrl();
            
            if (imageUrl == null)
            	return null;
            
            InputStream in = new URL(imageUrl).openStream();
            if (in == null)
            	return null;
            
            // If createImageIcon throws, the stream is not closed, because close() is reached only
            // on success.
            ImageIcon icon = ImageUtil.createImageIcon(in);
            in.close();
            return icon;
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Gets the language for this feed
     */
    public String getLanguage() {
    	return feed.getLanguage();
    }

    /**
     * Gets the primary link for this feed.
     */
    public String getLink() {
    	return feed.getLink();
    }

    /**
     * Gets the Links that this feed points to.
     */
    public ArrayList<String> getLinks() {
    	List links = feed.getLinks();
    	ArrayList<String> linksList = new ArrayList<String>();
        
        if ((links == null) || (links.size() <= 0))
            return linksList;
        
        for (int i = 0; i < links.size(); ++i) {
            if (links.get(i) instanceof SyndLink)
                linksList.add(((SyndLink)links.get(i)).getHref());
        }
        
        return linksList;

    }

    /**
     * Gets the date this feed was published
     */
    public Date getPublishedDate() {
    	return feed.getPublishedDate();
    }

    /**
     * Gets the title of this feed
     */
    public String getTitle() {
    	return feed.getTitle();
    }

    /**
     * Gets the URI of this feed
     */
    public String getUri() {
    	return feed.getUri();
    }

    /**
     * Manual check that prints every field of one feed. Only MalformedURLException is caught,
     * since the constructor absorbs fetch and parse errors itself.
     */
    public static void main(String[] args)
    {
        try {
            RSSFeed feed = (new RSSFeed(
                    new URL("http://rss.slashdot.org/slashdot/slashdot/")));

            System.out.println("author: " + feed.getAuthor());

            System.out.println("authors: ");
            // The iterator is wildcard-typed so that one variable can be reused across the
            // differently typed lists, which is why each element is cast back.
            Iterator<?> i = feed.getAuthors().iterator();
            while (i.hasNext())
                System.out.println("   " + ((SyndPerson)i.next()).getName());

            System.out.println("categories: ");
            i = feed.getCategories().iterator();
            while (i.hasNext())
                System.out.println("   " + ((SyndCategoryImpl)i.next()).getName());

            System.out.println("contributors: ");
            i = feed.getContributors().iterator();
            while (i.hasNext())
                System.out.println("   " + ((SyndPerson)i.next()).getName());

            System.out.println("copyright: " + feed.getCopyright());

            System.out.println("description: " + feed.getDescription());

            System.out.println("encoding: " + feed.getEncoding());

            System.out.println("entries: ");
            i = feed.getEntries().iterator();
            while (i.hasNext()) {
                RSSFeedEntry e = (RSSFeedEntry)i.next();
                System.out.println(
                        "   " + e.getTitle() + " --- " + e.getLink());
            }

            System.out.println("feedtype: " + feed.getFeedType());

            System.out.println("image: " + feed.getImage());

            System.out.println("language: " + feed.getLanguage());

            System.out.println("link: " + feed.getLink());

            System.out.println("links: ");
            i = feed.getLinks().iterator();
            while (i.hasNext())
                System.out.println("   " + (String)i.next());

            System.out.println("published_date: " + feed.getPublishedDate());

            System.out.println("title: " + feed.getTitle());

            System.out.println("uri: " + feed.getUri());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
