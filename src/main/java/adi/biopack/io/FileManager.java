/*
 * Reads and writes sequences, coded sequences and result tables as files, and turns checked I/O
 * failures into RuntimeException. Sequences are stored three ways: as FASTA-style text, as
 * Java-serialized objects under the tmp folder, and in a binary coded layout. That binary layout
 * is written by saveCodedSequence and read back through SequenceInputStream by loadCodedSequence,
 * so the two must agree field by field.
 */
package adi.biopack.io;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.coder.HuffmanSequence;
import adi.biopack.coder.ICodedSequence;
import adi.biopack.coder.ICoderHeader;
import adi.biopack.coder.MoveToFrontSequence;
import adi.biopack.coder.RunLenghtSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.bio.BrowserExtensibleData;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.data.util.SequenceFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class FileManager {

	private static final String DEFAULT_EXTENSION = ".seq";

	/**
	 * Relative to the working directory and not created here, so saving or loading by name fails
	 * with a wrapped FileNotFoundException when it is missing.
	 */
	private static final String DEFAULT_FOLDER = "tmp";

	/**
	 * Writes the name, then the symbols in lines of 80, each line started by the platform
	 * separator: for 170 symbols the separators go before indices 0, 80 and 160, giving lines of
	 * 80, 80 and 10 with no trailing separator. The writer uses the platform default charset.
	 */
	public static File saveSequence(ICharSequence seq, String filename) {
		try {
			File fasta = new File(filename);
			OutputStream outputStream = new FileOutputStream(fasta);
			OutputStreamWriter dos = new OutputStreamWriter(outputStream);

			dos.write(seq.getName());
			for (int i = 0; i < seq.length(); i++ ) {
				if(i % 80 == 0) {
					dos.write(System.getProperty("line.separator"));
				}
				dos.write(seq.symbolAt(i));
			}

			dos.close();
			return fasta;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the whole object with Java serialization as tmp/<name>.seq, replacing any file of
	 * that name; loadSequence(String) reads it back, and a class that is not Serializable fails
	 * with a wrapped NotSerializableException.
	 */
	public static void saveSequence(ICharSequence seq) {
		try {
			String folder = DEFAULT_FOLDER;
			String filename = seq.getName() + DEFAULT_EXTENSION;

			OutputStream file = new FileOutputStream(folder + "/" + filename);

			ObjectOutput output = new ObjectOutputStream(file);
			output.writeObject(seq);

			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reverses saveSequence(ICharSequence); an object of another type fails with
	 * ClassCastException.
	 */
	public static ICharSequence loadSequence(String name) {
		try {
			String folder = DEFAULT_FOLDER;
			String filename = name + DEFAULT_EXTENSION;

			InputStream file = new FileInputStream(folder + "/" + filename);

			ObjectInput input = new ObjectInputStream(file);

			ICharSequence s = (ICharSequence) input.readObject();
			input.close();

			return s;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * The class must be Serializable, since lookup returns null for other classes.
	 */
	public static long getSerializable(Class<Object> clazz) {
		return ObjectStreamClass.lookup(clazz).getSerialVersionUID();
	}

	/**
	 * Parses the whole file and keeps the first record; the parser always adds a final record, so
	 * null does not come back even for an empty file.
	 */
	@Deprecated
	public static ICharSequence loadFirstFastaSequence(File file) {
		Collection<ICharSequence> charSequences = loadFastaFileSequences(file);
		Iterator<ICharSequence> iterator = charSequences.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * A line starting with '>' closes the pending record and becomes the next name whole, '>'
	 * kept; other lines are joined without separators, so '>a','AC','GT','>b','TT' gives
	 * ('>a','ACGT') then ('>b','TT').
	 */
	public static Collection<ICharSequence> loadFastaFileSequences(File file) {
		final Collection<ICharSequence> result = new ArrayList<ICharSequence>();
		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader bReader = new BufferedReader(fileReader);

			StringBuilder buffer = new StringBuilder();
			String nextLine = null;
			String name = null;
			while((nextLine = bReader.readLine()) != null) {
				if(nextLine.startsWith(">")) {
					// A header with no sequence lines is dropped, its name overwritten by the next
					// header; lines before the first header form a record named null.
					if(buffer.length() > 0) {
						final ICharSequence sequence = SequenceFactory.parseFastaSequence(name, buffer.toString());
						result.add(sequence);
						buffer.delete(0, buffer.length());
					}
					name = nextLine;
				} else {
					buffer.append(nextLine);
				}
			}

			// Added even when the buffer is empty, so an empty file yields one record with a null
			// name and empty data.
			final ICharSequence sequence = SequenceFactory.parseFastaSequence(name, buffer.toString());
			result.add(sequence);
			buffer.delete(0, buffer.length());

			bReader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to open data file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to open data file: " + file.getPath(), e);
		}

		return result;
	}

	/**
	 * Joins every line into one sequence named by the full file name, extension included; no
	 * header is recognised, so a '>' line becomes data.
	 */
	public static ICharSequence loadSequence(File file) {
		StringBuffer buffer = new StringBuffer();

		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader bReader = new BufferedReader(fileReader);

			String nextLine;
			while((nextLine = bReader.readLine()) != null) {
				buffer.append(nextLine);
			}

			bReader.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to read sequence file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to read sequence file: " + file.getPath(), e);
		}

		return SequenceFactory.createSequence(file.getName(), buffer.toString());
	}

	public static void saveBrowserExtensibleDatas(String filename, Collection<BrowserExtensibleData> tandemArrays,
			String chrom) {

		try {
			// Cuts at whichever of the first '.fasta' and first '.fna' comes later: chr1.fasta
			// becomes chr1.bed, a.fna.fasta becomes a.fna.bed.
			if(filename.endsWith(".fasta") || filename.endsWith(".fna")) {
				filename = filename.substring(0, Math.max(filename.indexOf(".fasta"), filename.indexOf(".fna")));
			}

			if(!filename.endsWith(".bed")) {
				filename += ".bed";
			}

			File file = new File(filename);
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bWriter = new BufferedWriter(fileWriter);

			bWriter.write("track name=\"TandemSearcher\" description=\"Tandem repeats by TandemSearcher\"");

			bWriter.write("\n");

			for(Iterator<BrowserExtensibleData> iter = tandemArrays.iterator(); iter.hasNext();) {
				BrowserExtensibleData ta = iter.next();
				// chrom is placed directly before print() with no separator added; each line ends
				// in '\n' whatever the platform.
				if(chrom != null) {
					bWriter.write(chrom + ta.print() + '\n');
				} else {
					bWriter.write(ta.print() + '\n');
				}
			}

			bWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to write BED file: " + filename, e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to write BED file: " + filename, e);
		}
	}

	/**
	 * Writes the outermost header's coding as an int, the alphabet, a header count, each header,
	 * then the coded bytes, in the order loadCodedSequence reads them; the sequence must have a
	 * header.
	 */
	public static void saveCodedSequence(ICodedSequence codedSequence, File file) {
		try {

			SequenceOutputStream sequenceOutputStream = new SequenceOutputStream(file);

			sequenceOutputStream.writeInt(codedSequence.getHeader().coding());

			sequenceOutputStream.writeAlphabet(codedSequence.getAlphabet());

			ICoderHeader header = codedSequence.getHeader();
			ArrayList<ICoderHeader> headers = new ArrayList<ICoderHeader>();
			// getHeader() steps inward, so index 0 holds the outermost header.
			while(header != null) {
				headers.add(header);
				header = header.getHeader();
			}
			// The reader takes this count as a signed byte, so it round-trips only below 128.
			sequenceOutputStream.writeByte(headers.size());

			// headers are written innermost first
			for(int i = headers.size(); i > 0; i-- ) {
				header = headers.get(i - 1);
				sequenceOutputStream.writeCoderHeader(header);
			}

			sequenceOutputStream.writeArrayByte(codedSequence.toBytes());

			sequenceOutputStream.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to write coded sequence file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to write coded sequence file: " + file.getPath(), e);
		}
	}

	/**
	 * Returns null when coding has none of the bits 8, 2, 4 or 1 set.
	 */
	public static ICodedSequence loadCodedSequence(File file) {
		try {
			SequenceInputStream sequenceInputStream = new SequenceInputStream(file);

			int coding = sequenceInputStream.readValueInt();

			Alphabet alphabet = sequenceInputStream.readAlphabet();

			int size = sequenceInputStream.readValueByte();
			ICoderHeader header = null;
			// Each header read wraps the previous one, so the first read ends innermost and the
			// last is outermost; all receive the same outer coding value.
			for(int i = 0; i < size; i++ ) {
				header = sequenceInputStream.readCoderHeader(header, coding);
			}

			byte[] sequence = sequenceInputStream.readArrayByte();

			sequenceInputStream.close();

			ICodedSequence c = null;

			// the outermost coding decides how the data is parsed
			if((coding & 8) > 0) {
				ICharIterator iterator = new ByteArrayCharIterator(sequence);
				c = HuffmanSequence.parse(alphabet, header, sequence.length, iterator);
			} else if((coding & 2) > 0) {
				ICharIterator iterator = new ByteArrayCharIterator(sequence);
				c = MoveToFrontSequence.parse(alphabet, header, sequence.length, iterator);
			} else if((coding & 4) > 0) {
				// Run-length parsing takes the raw bytes; the other branches read through a
				// ByteArrayCharIterator.
				c = RunLenghtSequence.parse(alphabet, header, sequence);
			} else if((coding & 1) > 0) {
				ICharIterator iterator = new ByteArrayCharIterator(sequence);
				c = BurrowsWheelerSequence.parse(alphabet, header, sequence.length, iterator);
			}

			return c;

		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to read coded sequence file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to read coded sequence file: " + file.getPath(), e);
		}
	}

	/**
	 * Strips from the last dot: chr1.fa.gz gives chr1.fa, a name without a dot comes back whole,
	 * .bashrc gives an empty string.
	 */
	public static String getFileName(File file) {
		String filename = file.getName();
		int index = filename.lastIndexOf(".");

		if(index != -1) {
			return filename.substring(0, index);
		} else {
			return filename;
		}
	}

	/**
	 * Keeps the dot (chr1.fa.gz gives .gz); null when the name has no dot.
	 */
	public static String getFileExtension(File file) {
		String filename = file.getName();
		int index = filename.lastIndexOf(".");

		if(index != -1) {
			return filename.substring(index, filename.length());
		} else {
			return null;
		}
	}

	public static void saveTandemRepeats(File file, String sequenceName, Collection<TandemArray> tandemArrays) {

		try {
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bWriter = new BufferedWriter(fileWriter);

			bWriter.write(sequenceName);
			bWriter.write(System.getProperty("line.separator"));

			bWriter.write("Start\tEnd\tLength\tRatio\tMotif");
			bWriter.write(System.getProperty("line.separator"));

			for(Iterator<TandemArray> iter = tandemArrays.iterator(); iter.hasNext();) {
				TandemArray ta = iter.next();
				bWriter.write(ta.toLine());
				bWriter.write(System.getProperty("line.separator"));
			}

			bWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to write tandem repeats file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to write tandem repeats file: " + file.getPath(), e);
		}
	}

	/**
	 * With append false the file is truncated first; a null collection writes nothing.
	 */
	public static void saveResultFile(File file, Collection results, boolean append) {

		try {
			FileWriter fileWriter = new FileWriter(file, append);
			BufferedWriter bWriter = new BufferedWriter(fileWriter);

			if(results != null) {
				for(Iterator<Object> iter = results.iterator(); iter.hasNext();) {
					Object o = iter.next();

					bWriter.write(o.toString());
					bWriter.write(System.getProperty("line.separator"));
				}
			}

			bWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to write results file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to write results file: " + file.getPath(), e);
		}
	}

	/**
	 * Writes the text as given, with no wrapping or header.
	 */
	public static File saveFastaFile(File file, String sequenceFasta) {
		try {
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bWriter = new BufferedWriter(fileWriter);

			bWriter.write(sequenceFasta);

			bWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Unable to write fasta file: " + file.getPath(), e);
		} catch (IOException e) {
			throw new RuntimeException("Unable to write fasta file: " + file.getPath(), e);
		}

		return file;
	}
}
