/*
 * Yields the bits of a file range one by one, least significant bit of each byte first. The
 * constructor copies every byte the range touches into memory. next() takes a new byte from that
 * copy whenever the cursor reaches a byte boundary, and hasNext() stops after end - start bits.
 */
package adi.biopack.io;

import adi.biopack.data.IBitIterator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;

public class FileStreamBitIterator implements IBitIterator {
    private static final int ADDRESS_BITS_PER_UNIT = 3;

    private static final int BITS_PER_UNIT = 1 << ADDRESS_BITS_PER_UNIT;

    private static final int BIT_INDEX_MASK = BITS_PER_UNIT - 1;

    private DataInputStream input;

    private int end = 0;

    int offset = 0;

    byte buffor;

    int cursor = 0;

    public FileStreamBitIterator(File file, int offset, int start, int end) {
        // offset mixes a byte offset with a bit index, but end carries the same sum, so hasNext
        // reduces to bits taken < end - start. For offset 100, start 13, end 30: seek byte 101,
        // cursor 5, (5+17+7)/8 = 3 bytes, 17 bits.
        this.offset = offset + start;
        this.cursor = start % BITS_PER_UNIT;
        this.end = offset + end + cursor;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            randomAccessFile.seek(offset + start / BITS_PER_UNIT);
            // the bytes of the range are read at once so that no file stays open
            byte[] bytes = new byte[(cursor + end - start + BIT_INDEX_MASK) / BITS_PER_UNIT];
            randomAccessFile.readFully(bytes);
            input = new DataInputStream(new ByteArrayInputStream(bytes));
            // Loaded now because next() reads only on a byte boundary.
            if(cursor > 0) {
                buffor = input.readByte();
            }

        } catch (IOException e) {
            throw new RuntimeException("Unable to read the bits of file: " + file.getPath(), e);
        }
    }

    @Override
    public boolean hasNext() {
        if(offset + cursor < end) {
            return true;
        }
        return false;
    }

    @Override
    public boolean next() {
        try {
            if(cursor % BITS_PER_UNIT == 0) {
                buffor = input.readByte();
            }
            boolean value = (buffor & bit(cursor % BITS_PER_UNIT)) != 0;
            cursor++;
            return value;
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        } catch (IOException e) {
            throw new NoSuchElementException();
        }
    }

    private byte bit(int bitIndex) {
        return (byte) (1 << (bitIndex & BIT_INDEX_MASK));
    }

}
