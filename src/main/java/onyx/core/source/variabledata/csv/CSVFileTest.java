/*
 * Runs CSVFileReader over two files in the working directory and prints the fields of each parsed
 * line until readFields returns null at end of file. The first file is comma separated and the
 * second semicolon separated, and both use double quotes as the qualifier.
 */
package onyx.core.source.variabledata.csv;

import java.io.IOException;
import java.util.Vector;

public class CSVFileTest {
	
	public static void main(String[] args) throws IOException {
		CSVFileReader reader;
		Vector<String> fields;
		
		reader = new CSVFileReader(".\\test1.csv", ',', '"');
		System.out.println("results for test1.csv:");
		fields = reader.readFields();
		while (fields != null) {
			System.out.println(String.valueOf(fields));
			fields = reader.readFields();
		}
		reader.close();
		
		reader = new CSVFileReader(".\\test2.csv", ';', '"');
		System.out.println("results for test2.csv:");
		fields = reader.readFields();
		while (fields != null) {
			System.out.println(String.valueOf(fields));
			fields = reader.readFields();
		}
		reader.close();
	}

}
