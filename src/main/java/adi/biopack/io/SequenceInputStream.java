/*
 * Reads the fields of a coded sequence file with DataInputStream, so ints are big-endian. Each
 * read method defined here adds the bytes it consumes to offset, which getOffset() reports;
 * inherited reads called directly are not counted.
 */
package adi.biopack.io;

import adi.biopack.coder.CoderHeader;
import adi.biopack.coder.ICoderHeader;
import adi.biopack.data.Alphabet;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SequenceInputStream extends DataInputStream {

	private int offset = 0;

	public SequenceInputStream(File file) throws FileNotFoundException {
		super(new FileInputStream(file));
	}

	/**
	 * An alphabet is an unsigned count byte (0 to 255) followed by that many symbol bytes.
	 */
	public Alphabet readAlphabet() throws IOException {

		int size = this.readUnsignedByte();
		offset++;
		char[] symbols = readArrayChar(size);

		return new Alphabet(symbols);
	}

	public byte[] readArrayByte() throws IOException {

		int len = this.readInt();
		offset += 4;

		byte[] array = new byte[len];
		this.readFully(array, 0, len);
		offset += len;

		return array;
	}

	public char[] readArrayChar() throws IOException {

		int len = this.readInt();
		offset += 4;

		return readArrayChar(len);
	}

	private char[] readArrayChar(int len) throws IOException {
		byte[] buffor = new byte[len];
		this.readFully(buffor, 0, len);
		offset += len;

		// bytes are read as unsigned values
		char[] array = new char[buffor.length];
		for(int i = 0; i < array.length; i++ ) {
			// For example, byte -1 becomes char 255.
			if(buffor[i] < 0) {
				array[i] = (char) (256 + buffor[i]);
			} else {
				array[i] = (char) (buffor[i]);
			}
		}
		return array;
	}

	public int[] readArrayInt() throws IOException {

		int len = this.readInt();
		offset += 4;

		int[] array = new int[len];
		for(int i = 0; i < len; i++ ) {
			array[i] = this.readInt();
			offset += 4;
		}
		return array;
	}

	/**
	 * Layout: an int row count, then, only if rows exist, one signed width byte shared by all
	 * rows, then rows × width ints row by row.
	 */
	public int[][] readArrayIntInt() throws IOException {

		int len = this.readInt();
		offset += 4;

		int[][] array = new int[len][];

		if(len > 0) {
			byte width = this.readByte();
			offset += 1;
			for(int i = 0; i < len; i++ ) {
				array[i] = new int[width];
				for(int k = 0; k < width; k++ ) {
					array[i][k] = this.readInt();
					offset += 4;
				}
			}
		}
		return array;
	}

	public byte readValueByte() throws IOException {

		offset++;
		return this.readByte();
	}

	public int readValueInt() throws IOException {

		offset += 4;
		return this.readInt();
	}

	/**
	 * Reads an alphabet and an int length and wraps header as the inner one, so repeated calls
	 * build the chain from the inside out.
	 */
	public ICoderHeader readCoderHeader(ICoderHeader header, int coding) throws IOException {

		Alphabet alphabet = readAlphabet();

		int length = readValueInt();

		return new CoderHeader(header, alphabet, length, coding);
	}

	public int getOffset() {
		return offset;
	}

}
