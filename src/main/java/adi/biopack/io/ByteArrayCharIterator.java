/*
 * Walks a byte array front to back, handing each byte out as a char; the cursor only moves
 * forward, so the iterator is single-use.
 */
package adi.biopack.io;

import adi.biopack.data.ICharIterator;

class ByteArrayCharIterator implements ICharIterator {

    int cursor;

    byte[] bytes;

    public ByteArrayCharIterator(byte[] bytes) {
        this.bytes = bytes;
        this.cursor = 0;
    }

    @Override
    public boolean hasNext() {
        if (cursor < bytes.length)
            return true;
        else
            return false;
    }

    @Override
    public char next() {
        return (char) bytes[cursor++];
    }

}
