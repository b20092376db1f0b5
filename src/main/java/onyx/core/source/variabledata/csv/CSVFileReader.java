package onyx.core.source.variabledata.csv;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Splits each line of a text file into fields on fieldSeparator, treating fields that open with
 * textQualifier as quoted. Each call reads exactly one physical line, so a quoted field cannot
 * span lines.
 */
public class CSVFileReader extends CSVFile {

	protected BufferedReader in;
	
	/**
	 * Constructs a CSVFileReader to read CSV formatted lines from a text file.
	 * 
	 * @param fileName name of the text file
	 * @throws FileNotFoundException file not found exception
	 */
	public CSVFileReader(String fileName) throws FileNotFoundException {
		in = new BufferedReader(new FileReader(fileName));
	}
	
	/**
	 * Constructs a CSVFileReader to read CSV formatted lines from a text file.
	 * 
	 * @param fileName name of the text file
	 * @param separator character to use as the field separator in a text file
	 * @throws FileNotFoundException file not found exception
	 */
	public CSVFileReader(String fileName, char separator) throws FileNotFoundException {
		super(separator);
		in = new BufferedReader(new FileReader(fileName));
	}
	
	/**
	 * Constructs a CSVFileReader to read CSV formatted lines from a text file.
	 * 
	 * @param fileName name of the text file
	 * @param separator character to use as the field separator in a text file
	 * @param quote character to use as the text qualifier in a text file
	 * @throws FileNotFoundException file not found exception
	 */
	public CSVFileReader(String fileName, char separator, char quote) throws FileNotFoundException {
		super(separator, quote);
		in = new BufferedReader(new FileReader(fileName));
	}
	
	/**
	 * Reads the next line of a text file and parses it into fields.
	 * 
	 * @return Vector<String> of fields for a text file line or null at end of file.
	 * @throws IOException if the line cannot be read
	 */
	public Vector<String> readFields() throws IOException {
		int pos;
		Vector<String> fields = new Vector<String>();
		StringBuffer field = new StringBuffer();
		String line;
		
		// End of file is signalled by null, which is distinct from a blank line.
		if ((line = in.readLine()) == null) {
			return null;
		}
		
		// blank line
		if (line.length() == 0) {
			fields.add(line);
			return fields;
		}
		
		pos = 0;
		do {
			field.setLength(0); // empty
			
			// A field counts as quoted only when the qualifier is its first character; a qualifier
			// later in a field is kept as plain text.
			if (pos < line.length() && line.charAt(pos) == textQualifier) {
				// quoted field
				pos++;
				pos = handleQuotedField(line, field, pos);
			}
			else {
				pos = handlePlainField(line, field, pos);
			}
			fields.add(field.toString());
			// Steps past the separator that ended the field. With a trailing separator such as
			// "a,b," the loop runs once more, so an empty final field is added and the result is [a,
			// b, ].
			pos++;
		}
		while (pos < line.length() || (pos == line.length() && line.charAt(pos - 1) == fieldSeparator));
		
		return fields;
	}
	
	public void close() throws IOException {
		in.close();		
	}
	
	/**
	 * Starts just after the opening qualifier and returns the index of the separator after the
	 * closing qualifier, or the line length. For "x""y" the doubled qualifier is copied once,
	 * giving x"y.
	 */
	protected int handleQuotedField(String line, StringBuffer field, int i) {
		int count = line.length();
		
		// copy characters until textQualifier
		while (i < count) {
			if (line.charAt(i) == textQualifier) {
				// A qualifier followed by anything other than a qualifier or a separator is copied
				// into the field as an ordinary character.
				if (i+1 < count) {
					if (line.charAt(i+1) == textQualifier) {
						// doubled textQualifier
						i++;
					}
					else if (line.charAt(i+1) == fieldSeparator) {
						// end of field
						i++;
						break;
					}
				}
				else if (line.charAt(i) == textQualifier && i+1 == count) {
					// end of field
					break;
				}
			}
			
			field.append(line.charAt(i));
			i++;
		}

		return i;
	}

	/**
	 * Returns the index of the next separator, or the line length when none remains, so the
	 * caller's pos++ moves onto the next field or past the end.
	 */
	protected int handlePlainField(String line, StringBuffer field, int i) {
		int endIndex;

		// copy down to separator or end of line
		if ((endIndex = line.indexOf(fieldSeparator, i)) == -1) {
			field.append(line.substring(i));
			return line.length();
		}
		
		field.append(line.substring(i, endIndex));
		return endIndex;
	}

}
