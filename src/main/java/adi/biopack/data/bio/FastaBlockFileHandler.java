package adi.biopack.data.bio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.apache.log4j.Logger;

import adi.biopack.data.Symbol;

/**
 * FastaBlockFileHandler.
 *
 */
public class FastaBlockFileHandler {

	private static Logger LOGGER = Logger.getLogger(FastaBlockFileHandler.class);
	private RandomAccessFile randomAccessFile;
	private int length;
	/**
	 * offset is the byte position of the next unread byte; reads first seek to it, except the
	 * extension read in nextBlock, which continues from where the previous read stopped.
	 */
	private int offset;
	private int blockSize;
	private int overlapSize;	
	
	/**
	 * Constructor.
	 */
	public FastaBlockFileHandler(File fastaFile, int blockSize, int overlapSize) {
		try {
			randomAccessFile = new RandomAccessFile(fastaFile, "r");
			length = (int)randomAccessFile.length();
			offset = 0;
			this.blockSize = blockSize;
			this.overlapSize = overlapSize;			
		}
		catch(FileNotFoundException e) {
			throw new RuntimeException("Unable to open fasta file: " + fastaFile.getPath(), e);
		}
		catch(IOException e) {
			throw new RuntimeException("Unable to read fasta file: " + fastaFile.getPath(), e);
		}
	}
	
	/**
	 * Has next sequence?
	 * @return true, if has next sequence 
	 */
	public boolean hasNextSequence() {
		
		// A header is next only when the byte at offset is '>'; a read failure counts as no
		// header.
		if (this.offset < this.length) {
			byte character;
			try {
				randomAccessFile.seek(this.offset);
				character = randomAccessFile.readByte();
			} catch (IOException e) {
				return false;
			}
			
			if (character == '>') {				
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Has next block?
	 * @return true, if has next block
	 */
	public boolean hasNextBlock() {
		
		// A block is next whenever bytes remain and they do not open a header.
		if (!hasNextSequence() && offset < length) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Next sequence.
	 * @return FastaSequence
	 */
	public FastaSequence nextSequence() {
		
		if (hasNextSequence()) {
			// Read FASTA header line:
			String headerLine;
			try {
				randomAccessFile.seek(offset);
				headerLine = randomAccessFile.readLine(); // read until EOL or EOF.
				offset += headerLine.length();
				// After the header, any run of CR and LF bytes is skipped, so offset lands on the
				// first sequence byte.
				if (offset < length) {
					randomAccessFile.seek(offset);
					byte b = randomAccessFile.readByte();
				
					// skip EOL characters:
					while (offset < length && (b == '\n' || b == '\r')) {
						b = (byte)randomAccessFile.read(); // -1 at the end of the file
						offset++;
					}
				}				
			} catch (IOException e) {
				return null;
			}
			
			// The header keeps its leading '>'.
			return new FastaSequence(headerLine);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Next block.
	 * 
	 * @return a block of chars
	 */
	public char[] nextBlock() {
						
		if (hasNextBlock()) {
			byte[] bytes;
			// Read reminder of the block:		
			if (offset+blockSize < length)
				bytes = new byte[blockSize];
			else
				bytes = new byte[length-offset];
			
			try {
				randomAccessFile.seek(offset);
				randomAccessFile.read(bytes);				
			} catch (IOException e) {
				return null;
			}
			
			char[] chars = new char[bytes.length];
			int i = 0; // bytes counter
			int j = 0; // chars counter			
			int shift = 0;			
			// Upper-case letters fold to lower case, anything but a, c, g or t becomes Symbol.N,
			// and line breaks are dropped.
			while (i < bytes.length) {
				// stop reading at the next sequence header:
				if (bytes[i] != '>') {
										
					if (bytes[i] != '\n' && bytes[i] != '\r') {
						// capital letter?
						if ((bytes[i] >= 65) && (bytes[i] <= 90)) {
							// case insensitive bytes: 
							bytes[i] += 32;
						}
						
						// a, c, g, t or n?
						if ((bytes[i] == 'a') || (bytes[i] == 'c') ||
								(bytes[i] == 'g') || (bytes[i] == 't')) {
							chars[j++] = (char)bytes[i];
							
						} else {
							chars[j++] = Symbol.N.toChar();
						}
					}
					
					// Marks where the next block starts, so its first overlapSize symbols repeat
					// this block's last ones. With blockSize 10 and overlapSize 3 this is the 8th
					// symbol's byte, so symbols 8 to 10 are read again.
					if (shift == 0 && j == blockSize - overlapSize + 1) {
						shift = i;						
					}
					
				}
				else {
					// Offset stops on the '>' so the next call sees the header.
					if (shift == 0)
						shift = i;

					break;
				}
				
				i++;
				// line breaks took bytes of the block: read on up to a block of blockSize symbols
				if (i == bytes.length && j < blockSize && offset + i < length) {
					// This adds at most blockSize - j bytes, each giving at most one symbol, so j
					// never passes chars.length.
					bytes = Arrays.copyOf(bytes, Math.min(i + blockSize - j, length - offset));
					try {
						randomAccessFile.read(bytes, i, bytes.length - i);
					} catch (IOException e) {
						return null;
					}
				}
			}
			
			// Put sequence end symbol:
			char[] result = new char[j+1];
			System.arraycopy(chars, 0, result, 0, j);
			// The result is always one longer than the symbols read and ends in Symbol.N.
			result[j] = Symbol.N.toChar();
		
			if (shift == 0) // neither the next sequence nor the overlap in the block: go past it
				offset += bytes.length;
			else
				offset += shift;
				
			return result;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Close the random access file.
	 *
	 */
	public void close() {
		
		try {
			randomAccessFile.close();
		} catch (IOException e) {
			// close never throws; a failure is only logged.
			LOGGER.fatal(e.getMessage(), e);
		}
	}
	
}
