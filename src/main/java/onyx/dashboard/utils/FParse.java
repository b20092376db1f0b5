/*
 * Parses a brace-nested text format, read from a file path or a stream, into an FParseTreeSet tree
 * rooted at a node named "root", then answers lookups of strings, numbers and objects by a single
 * key or a key path. Callers construct with a path, call open, then createTree, then query; the
 * stream constructor sets up the tokenizer at once. createTree runs a token loop whose handlers
 * share a stack of open tree nodes and a stack of brace-depth counters. Path lookups descend with
 * findTopTree and then query the last key. Every lookup returns null while no tree has been built.
 */
package onyx.dashboard.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.Stack;

import onyx.framework.utils.fparse.FParseTreeSet;

/**
 *       Open XText file
 *       read all information from a XText file.
 */
public class FParse implements Serializable
{
	private static final long serialVersionUID = 4813736801860924490L;
	private String strFile = null;
    private FParseTokenizer stream = null;
	private BufferedReader reader = null;
	private FParseTreeSet tree;

	/**
	 * Scratch state for parseFlag, kept in fields but used only within one flag.
	 */
	private double flag;
	private int flagVal;
	private StringBuffer strFlag;
	private FParseTreeSet childTree;
	/**
	 * Chain of open tree nodes; the top node receives new child nodes and values.
	 */
	private Stack<FParseTreeSet> stack;

	/**
	 * Set by a '{' and cleared by any word, number or flag, so two '{' in a row can be detected.
	 */
	private boolean leftParen;
	/**
	 * Brace-depth counters; doLeftParen pushes one for each '{' '{' pair, and doRightParen decides
	 * from the top counter whether a '}' closes a tree node.
	 */
	private Stack<Integer> nestStack;

	private int token;

	/**
	 * Set when a quoted value ended in a backtick; createTree then skips the empty word token that
	 * follows and clears the flag.
	 */
	private boolean ignoreQuote;

    public FParse(String strf)
	{
		strFile = strf;
	}

	public FParse(InputStream str)
	{
		strFile = "undefined";
		reader = new BufferedReader(new InputStreamReader(str));
		stream = new FParseTokenizer(reader);
		stream.wordChars('_', '_');
	}

	// open XText File
	public void open() throws FileNotFoundException
	{
		// An existing stream, from the InputStream constructor or an earlier open, makes this
		// return without reopening; a missing path throws FileNotFoundException with no message.
		if (stream != null) return;
		  if (new File(strFile).exists() == false)
		  {
			  throw new FileNotFoundException();
		  }

		FileReader f = null;
		f = new FileReader(strFile);
		reader = new BufferedReader(f);
		stream = new FParseTokenizer(reader);
		stream.wordChars('_', '_');
	}

	// close XText File
	public void close()
	{
		// reader and stream stay set after closing, so a later open returns early.
		if (reader == null) return;

		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unquoted words become new child nodes and are pushed, so the values that follow attach to
	 * them; quoted text, or text the tokenizer marks with xflag, is stored as a value of the
	 * current node instead. The first token creates the root and pushes it, and a non-null s
	 * replaces sval as the node name.
	 */
	private void doIdentifier(String s)
	{
		leftParen = false;
		FParseTreeSet t;
		if (stack.empty() == true)
		{
			if (tree == null)
			{
				tree = new FParseTreeSet("root", FParseComparator.getInstance());
			}
			t = tree;
			stack.add(t);
		}
		else
		{
			t = stack.peek();
		}

		if (!((stream.getQuote()) || (stream.getXflag())))
		{
			FParseTreeSet ptmp;
			if (s == null)
			 ptmp = new FParseTreeSet(new String(stream.sval), FParseComparator.getInstance());
			else
			 ptmp = new FParseTreeSet(new String(s), FParseComparator.getInstance());
			t.add(ptmp);
			childTree = ptmp;
			stack.add(ptmp);
		}
		else
		{
			ignoreQuote = false;
			char [] chars = stream.sval.toCharArray();
			// A trailing backtick is replaced by a double quote, and ignoreQuote makes createTree
			// skip the empty token that follows.
			if ((chars != null) && (chars.length > 0) && (chars[chars.length-1] == '`')) {
				chars[chars.length-1] = '"';
				t.addToVector(new String(chars));
				ignoreQuote = true;
			}
			else {
				t.addToVector(new String(stream.sval));
			}
			// Both markers are reset so the next word is judged by its own token.
			stream.setQuote(false);
			stream.setXflag(false);
		}
	}

	/**
	 * Runs when the tokenizer flags a number: its integer part, plus a word that follows it
	 * directly, is left-padded with zeros to eight characters and added as a string value of the
	 * current node. Example: 12 then "AB" gives "000012AB". Any other next token is pushed back
	 * for the main loop.
	 */
	private void parseFlag() throws IOException
	{
		leftParen = false;
	  flag = stream.nval;
	  Double tmp = Double.valueOf(flag);
	  // intValue truncates toward zero.
	  flagVal = tmp.intValue();
	  strFlag.delete(0, strFlag.length());
	  strFlag.append(Integer.toString(flagVal));
		try
		{
			token = stream.nextToken();
		}
		catch (IOException e)
		{
			throw e;
		}
		if (stream.ttype == StreamTokenizer.TT_WORD)
		  strFlag.append(stream.sval);
		else
		  stream.pushBack();
		StringBuffer sbFlag = new StringBuffer();
		// Values of eight or more characters are kept as they are, without padding.
		if (strFlag.length() < 8)
		{
			int num = 8 - strFlag.length();
			for (int i=0; i<num; i++) sbFlag.append("0");
			sbFlag.append(strFlag);
		}
		else sbFlag = strFlag;
		if (stack.empty() == false)
			((FParseTreeSet)stack.peek()).addToVector(sbFlag.toString());
	}

	/**
	 * Each '{' raises the top depth counter; a '{' directly after another '{' pushes a new counter
	 * of 2, while a single '{' only sets leftParen. The lookahead token is pushed back, so the
	 * main loop still reads it next.
	 */
	private void doLeftParen() throws IOException
	{
                                      if (nestStack.empty() == false)
                                      {
	Integer tmp = nestStack.pop() + 1;
	nestStack.add(tmp);
                                      }
                                      if (leftParen == true)
                                      {
		                                         leftParen = false;
			try
			{
				token = stream.nextToken();
			}
			catch (IOException e)
			{
				throw e;
			}
		                                         stream.pushBack();
		                                         Integer tmp = 2;
	               nestStack.add(tmp);
	             }
	             else
		                                         leftParen = true;
	}

	/**
	 * Each '}' lowers the top counter. With no counters, every '}' closes the current node;
	 * otherwise a node closes only while the top counter is still 2 or more, and a counter that
	 * reaches 0 is dropped.
	 */
	private void doRightParen()
	{
                                      if (nestStack.empty() == false)
                                      {
	Integer tmp = nestStack.pop() - 1;
	nestStack.add(tmp);
                                      }

                                      if ((nestStack.empty() == true) && (stack.empty() == false))
	               stack.pop();
	             else
	             {
		                                         Integer tmp = null;
		                                         if (nestStack.empty() == false) tmp = nestStack.peek();
		                                         if ((tmp != null) && (tmp >= 2) && (stack.empty()
	    		     													== false))
	  	       	stack.pop();
		                                         if ((tmp != null) && (tmp == 0) && (nestStack.empty()
	    		     													== false))
	  	       	nestStack.pop();
		}
	}

	/**
	 * Looks one token ahead: a number followed by '{' becomes a node named by its integer value,
	 * and any other number is added as a numeric value of the current node.
	 */
	private void doNumber() throws IOException
	{
		double number = stream.nval;
		leftParen = false;

		try
		{
			// If the flag was set before the lookahead, it is set again afterwards, so the next
			// loop iteration still sees it.
			boolean tmptmp = stream.getFlag();
		token = stream.nextToken();
			if (tmptmp == true)
		  stream.setFlag(true);
		}
		catch (IOException e)
		{
			throw e;
		}
		stream.pushBack();
	  if (token == '{')
	  {
		  number = (int)(stream.nval);
		  doIdentifier(Integer.toString((int)number));
	  }
	  else
	  {
			if (stack.empty() == false)
	  ((FParseTreeSet)stack.peek()).addToVector(number);
	  }
	}

	//parse XText File and build tree structure
    public void createTree()
	{
		// Resets the parse state on each call but keeps tree, so a second call adds into the same
		// root; stream must already exist, from open or the InputStream constructor.
		flag = 0.0;
		stack = new Stack<FParseTreeSet>();

		leftParen = false;

		nestStack = new Stack<Integer>();

		strFlag = new StringBuffer();
		try
		{
			do
			{
				token = stream.nextToken();
				// The flag check comes first, so a flagged token is parsed as a flag whatever its
				// type.
				if (stream.getFlag() == true) parseFlag();
				else
				{
					if (token == '{')
					{
						doLeftParen();
					}
					else if ((stream.ttype == StreamTokenizer.TT_WORD) || (stream.ttype == '"'))
					{
						// An empty word right after a backtick-ended value is dropped and
						// ignoreQuote is cleared; every other word or quoted string goes to
						// doIdentifier.
						if ((stream.sval.length() == 0) && (ignoreQuote == true)) ;
						else {
							doIdentifier(null);
						}
						if ((stream.sval.length() == 0) && (ignoreQuote == true))
							ignoreQuote = false;
					}
					else if (token == '}')
				 {
						doRightParen();
					}
					else if (stream.ttype == StreamTokenizer.TT_NUMBER)
				 {
						doNumber();
					}
				}
			} while (!(token == StreamTokenizer.TT_EOF));
		}
		catch (IOException e)
		{
			// An IOException ends parsing and keeps what was built so far; it is printed, not
			// thrown.
			System.out.println(e);
		}

		// Pops the last stack entry left after the loop.
		if (stack.empty() == false) stack.pop();
	}// build tree

	public String getFileName()
	{
		return strFile;
	}

	public Object[] getObjects(String key)
	{
		if (tree == null) return null;
		return tree.getObjects(key);
	}
    /**
     *
     * @param key is the in-bracket String, i.e. "led" in { "WS" {LED {"12345678"} } and "MAC" in { GianTeamId {"ID"}MAC {"GSD3800000000001"} }
     * @param count start counting from 1
     */
	public Object[] getObjects(String key, int count)
	{
		if (tree == null) return null;
		return tree.getObjects(key, count);
	}

	public Object[] getObjects(String [] key, int n)
	{
        FParseTreeSet topT = findTopTree(key);
		if (topT == null) return null;
		return topT.getObjects(key[key.length - 1], n);
    }

	public double[] getValues(String key)
	{
		if (tree == null) return null;
		return tree.getValues(key);
	}

	public double[] getValues(String key, int n)
	{
		if (tree == null) return null;
		return tree.getValues(key, n);
	}

	public double[] getValues(String [] key)
	{
        FParseTreeSet topT = findTopTree(key);
        if (topT == null) return null;
		return topT.getValues(key[key.length -1]);
	}

	public double[] getValues(String [] key, int n)
	{
		FParseTreeSet topT = findTopTree(key);
		if (topT == null) return null;
		return topT.getValues(key[key.length - 1],n);
	}

	public Double getValue(String key)
	{
		if (tree == null) return null;
		return tree.getValue(key);
	}

	public Double getValue(String key, int n)
	{
		if (tree == null) return null;
		return tree.getValue(key, n);
	}

	public Double getValue(String [] key)
	{
		FParseTreeSet topT = findTopTree(key);
		if (topT == null) return null;
		return topT.getValue(key[key.length - 1]);
	}

	public Double getValue(String [] key, int n)
	{
        FParseTreeSet topT = findTopTree(key);
        if (topT == null) return null;
        return topT.getValue(key[key.length - 1], n);
	}

	public String[] getStrings(String key)
	{
		if (tree == null) return null;
		return tree.getStrings(key);
	}

	public String[] getStrings(String key, int n)
	{
		if (tree == null) return null;
		return tree.getStrings(key, n);
	}

	/**
	 * Takes a label list and a matching list of strings, and returns the string at the index of
	 * the first label equal to value. Example: labels ["a","b"], strings ["x","y"] and value "b"
	 * give "y". No match, an index past the string list or an empty string gives null.
	 */
	public String getString(
        String[] path, int pathId, String labels, String value, int labelId)
	{
		if (tree == null) return null;
		String[] labelArray = getStrings(labels, labelId);
		if (labelArray == null) return null;

		String s = null;
		String[] stringArray = getStrings(path, pathId);

		if ((stringArray == null) || (stringArray.length == 0)) return null;
		for (int i=0; i < labelArray.length; i++)
		{
			if (labelArray[i].equals(value))
			{
				if (i < stringArray.length) {
					s = stringArray[i];
				}
				break;
			}
		}

		if ((s == null) || (s.length() == 0)) return null;
		return s;
	}

	/**
	 * Same pairing by label index as getString, but against numeric values; null unless some label
	 * equals value.
	 */
	public Double getValue(String[] path, int pathId, String labels, String value, int labelId)
	{
		if (tree == null) return null;
		String [] stringArray = getStrings(labels, labelId);
		if (stringArray == null) return null;
		Double d = null;
		double[] doubleArray = getValues(path, pathId);
		if ((doubleArray == null) || (doubleArray.length == 0)) return null;
		boolean bFound = false;
		for (int i=0; i < stringArray.length; i++)
		{
			if (stringArray[i].equals(value))
			{
				d = doubleArray[i];
				bFound = true;
				break;
			}
		}

		if (bFound == false) return null;
		return d;
	}

	public Object getObject(String[] path, int pathId, String labels, String value, int labelId)
	{
		if (tree == null) return null;
		String [] stringArray = getStrings(labels, labelId);
		if (stringArray == null) return null;
		Object obj = null;
		Object[] objArr = getObjects(path, pathId);
		if ((objArr == null) || (objArr.length == 0)) return null;
		boolean bFound = false;
		for (int i = 0; i < stringArray.length; i++)
		{
			if (stringArray[i].equals(value))
			{
				obj = objArr[i];
				bFound = true;
				break;
			}
		}
		if( bFound == false) return null;
		return obj;
	}

	public String[] getStrings(String [] path)
	{
		FParseTreeSet topT = findTopTree(path);
		if (topT == null) return null;
		return topT.getStrings(path[path.length - 1]);
	}

	public String[] getStrings(String [] path, int n)
	{
		FParseTreeSet topT = findTopTree(path);
		if (topT == null) return null;
		return topT.getStrings(path[path.length - 1] , n);
	}

	public String getString(String key)
	{
		if (tree == null) return null;
		return tree.getString(key);
	}

	public String getString(String key, int n)
	{
		if (tree == null) return null;
		return tree.getString(key, n);
	}

	public String getString(String [] key, int n)
	{
		FParseTreeSet topT = findTopTree(key);
		if (topT == null) return null;
		return topT.getString(key[key.length - 1], n);
    }

	public String getString(String [] key)
	{
		FParseTreeSet topT = findTopTree(key);
		if (topT == null) return null;
		return topT.getString( key[key.length - 1] );
	}

	// returns the tree that directly contains the last key of the path
	private FParseTreeSet findTopTree(String [] key)
	{
		// Descends one key per step. At the last key it stays on the current node if that node has
		// a child with that name, and otherwise ends with null. Example: {"WS","LED"} returns the
		// WS node when WS holds LED. A null or empty path, or any missing step, gives null.
		if ((key == null) || (key.length == 0)) return null;
		FParseTreeSet t = tree;

		int i = 0;
		while ((t != null) && (i < key.length))
		{
			if ((i + 1) == key.length)
			{
				if (t.findTreeByNodeName(key[i]) != null) break;
			}
			t = t.findTreeByNodeName(key[i]);
			i++;
		}

		return t;
	}
}
