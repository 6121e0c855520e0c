/*
 * Yields the bytes of a file range, each as a char from 0 to 255, from an in-memory copy made by
 * the constructor. offset and end both carry the base offset, so hasNext() allows exactly end -
 * start reads.
 */
package adi.biopack.io;

import adi.biopack.data.ICharIterator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;

public class FileStreamCharIterator implements ICharIterator {

    private DataInputStream input;

    private int end = 0;

    int offset = 0;

    public FileStreamCharIterator(File file, int offset, int start, int end) {
        this.offset = offset + start;
        this.end = offset + end;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            randomAccessFile.seek(offset + start);
            // the range is read at once so that no file stays open
            byte[] bytes = new byte[Math.max(end - start, 0)];
            randomAccessFile.readFully(bytes);
            input = new DataInputStream(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new RuntimeException("Unable to read the symbols of file: " + file.getPath(), e);
        }
    }

    @Override
    public boolean hasNext() {
        if(offset < end) {
            return true;
        }
        return false;
    }

    @Override
    public char next() {
        try {
            // offset advances before the read; reading past the copy throws
            // NoSuchElementException.
            offset++;
            return (char) input.readUnsignedByte();
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        } catch (IOException e) {
            throw new NoSuchElementException();
        }
    }

}
