package onyx.core.source.variabledata.csv;

/**
 * The format of a CSV text file: the character that separates fields and the character that
 * quotes a field. The defaults are a comma and a double quote.
 */
public class CSVFile {

	/** The character between two fields. */
	protected char fieldSeparator;
	/** The character that opens and closes a quoted field. */
	protected char textQualifier;

	public CSVFile() {
		this(',', '"');
	}

	public CSVFile(char separator) {
		this(separator, '"');
	}

	public CSVFile(char separator, char quote) {
		this.fieldSeparator = separator;
		this.textQualifier = quote;
	}
}
