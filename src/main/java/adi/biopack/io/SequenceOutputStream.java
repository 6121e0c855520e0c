/*
 * Serializes alphabets, byte and int arrays, and coder headers as big-endian binary into a
 * buffered file, each array prefixed by its int length. Bytes stay in the buffer until flush or
 * close is called.
 */
package adi.biopack.io;

import adi.biopack.coder.ICoderHeader;
import adi.biopack.data.Alphabet;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the layout that SequenceInputStream reads back.
 */
public class SequenceOutputStream extends DataOutputStream {

	public SequenceOutputStream(File file) throws FileNotFoundException {
		super(new BufferedOutputStream(new FileOutputStream(file)));
	}

	public void writeAlphabet(Alphabet alphabet) throws IOException {

		// writeByte keeps only the low eight bits, so a size of 260 is stored as 4.
		this.writeByte(alphabet.size());
		for(int i = 0; i < alphabet.size(); i++ ) {
			this.writeByte(alphabet.symbol(i));
		}
	}

	public void writeArrayByte(byte[] array) throws IOException {

		this.writeInt(array.length);
		this.write(array, 0, array.length);
	}

	public void writeArrayInt(int[] array) throws IOException {

		this.writeInt(array.length);
		for(int i = 0; i < array.length; i++ ) {
			this.writeInt(array[i]);
		}
	}

	public void writeArrayIntInt(int[][] array) throws IOException {

		this.writeInt(array.length);

		// An empty matrix writes just its zero length and no width byte.
		if(array.length > 0) {
			// rows are of the same width
			this.writeByte(array[0].length);
			for(int i = 0; i < array.length; i++ ) {
				// Every row is written with the first row's width, so longer rows are cut short.
				for(int k = 0; k < array[0].length; k++ ) {
					this.writeInt(array[i][k]);
				}
			}
		}
	}

	public void writeCoderHeader(ICoderHeader coderHeader) throws IOException {

		writeAlphabet(coderHeader.getAlphabet());

		this.writeInt(coderHeader.length());
	}

}
