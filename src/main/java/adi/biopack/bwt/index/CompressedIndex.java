/*
 * Writes a bucket index's tables and coded data to a file and reopens it without loading the coded
 * data into memory. saveToDisk writes the fields in a fixed order and loadFromDisk reads them back
 * in that same order. A loaded index leaves codedSequence null, and getDecoderIteratorAt uses that
 * to switch to iterators that read bucket ranges from the file at offset.
 */
package adi.biopack.bwt.index;

import adi.biopack.coder.ICoderHeader;
import adi.biopack.data.IBitIterator;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.io.FileStreamBitIterator;
import adi.biopack.io.FileStreamCharIterator;
import adi.biopack.io.SequenceInputStream;
import adi.biopack.io.SequenceOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CompressedIndex extends BucketCompressedIndex
{
	private File file;
	/**
	 * Byte position in file where the coded data begins; set only by loadFromDisk.
	 */
	private int offset;

	public CompressedIndex (ICharSequence in)
	{
		this(in, BURROWS_WHEELER);
	}

	public CompressedIndex (ICharSequence in, int coding)
	{
		super(in, coding);
	}

	/**
	 * Only loadFromDisk uses this constructor; it fills the fields itself.
	 */
	protected CompressedIndex (File file)
	{
		this.file = file;
	}

	public void saveToDisk (File outFile)
	{
		try (SequenceOutputStream output = new SequenceOutputStream(outFile))
		{
			// The write order here has to match the read order in loadFromDisk exactly.
			output.writeInt(coding);
			output.writeAlphabet(coderAlphabet);
			output.writeArrayInt(symbolCounts);
			output.writeInt(length);
			output.writeArrayIntInt(bucketCounts);
			output.writeArrayInt(bucketStarts);
			output.writeArrayInt(suffixAccs);

			// calculate header depth and size
			ICoderHeader parent = coderHeader;
			ArrayList<ICoderHeader> list = new ArrayList<ICoderHeader>();
			// Walks the header chain from outermost to innermost.
			while (parent != null)
			{
				list.add(parent);
				parent = parent.getHeader();
			}

			// store headers
			int count = list.size();
			// The header count is stored as a single byte.
			output.writeByte(count);
			// Writes the innermost header first so loading can rebuild the chain from the inside
			// out.
			for (int i = count; i > 0; i--)
				output.writeCoderHeader(list.get(i - 1));

			byte[] bytes = toBytes();
					
			output.writeArrayByte(bytes);
		}
		catch (FileNotFoundException exception)
		{
			throw new RuntimeException("Unable to save index: " + outFile.getPath(), exception);
		}
		catch (IOException exception)
		{
			throw new RuntimeException("Unable to save index: " + outFile.getPath(), exception);
		}
	}

	public static CompressedIndex loadFromDisk (File file)
	{
		try (SequenceInputStream input = new SequenceInputStream(file))
		{
			CompressedIndex index = new CompressedIndex(file);

			index.coding = input.readValueInt();
			index.coderAlphabet = input.readAlphabet();
			index.symbolCounts = input.readArrayInt();
			index.length = input.readValueInt();
			index.bucketCounts = input.readArrayIntInt();
			index.bucketStarts = input.readArrayInt();
			index.suffixAccs = input.readArrayInt();
			int count = input.readValueByte();

			// process headers
			ICoderHeader coderHeader = null;
			for (int i = 0; i < count; i++)
				coderHeader = input.readCoderHeader(coderHeader, index.coding);
			index.coderHeader = coderHeader;

			// Huffman data start after BitSeq's 4-byte length
			index.offset = input.getOffset() + 4 + ((index.coding & HUFFMAN_CODING) > 0 ? 4 : 0);

			return index;
		}
		catch (FileNotFoundException exception)
		{
			throw new RuntimeException("Unable to load index: " + file.getPath(), exception);
		}
		catch (IOException exception)
		{
			throw new RuntimeException("Unable to load index: " + file.getPath(), exception);
		}
	}

	@Override
	public ICharIterator getDecoderIteratorAt (int pos)
	{
		// codedSequence is null only for an index read by loadFromDisk.
		if (codedSequence != null)
			return super.getDecoderIteratorAt(pos);
		else
			return new FileBucketDecoderIterator(pos);
	}

	protected class FileBucketDecoderIterator extends BucketDecoderIterator
	{
		public FileBucketDecoderIterator (int pos)
		{
			super(pos);
		}

		/**
		 * Reads a bucket's bit range from the file, with start and end taken relative to offset.
		 */
		protected IBitIterator getBitIterator(int start, int end)
		{
			return new FileStreamBitIterator(file, offset, start, end);
		}

		protected ICharIterator getCharIterator(int start, int end)
		{
			return new FileStreamCharIterator(file, offset, start, end);
		}

	}

}
