/*
 * Expands a run-length coded stream back into symbols, one at a time, through RunLenghtIterator.
 * It pulls chars from an upstream iterator, which is either a RunLenghtSequence's own or that of
 * another sequential decoder in a chain. A char found in the header alphabet is a literal: it is
 * returned and becomes the current symbol. A char not found there is a run code that repeats the
 * current symbol. getSequence drains a fresh iterator into an array sized by the header's original
 * length.
 */
package adi.biopack.coder;

import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

import java.util.NoSuchElementException;

/**
 * Run-length decoder implementation.
 */
public class RunLenghtDecoder implements ISequentialSequenceDecoder {

	private final ICoderHeader coderHeader;
	private final ICharIterator charIterator;
	
	public RunLenghtDecoder(RunLenghtSequence runLenghtSequence){
		this.coderHeader = runLenghtSequence.getHeader();
		this.charIterator = runLenghtSequence.iterator();
	}
	
	public RunLenghtDecoder(ISequentialSequenceDecoder sequenceDecoder){
		// Takes the header nested one level inside the upstream decoder's header, which is the one
		// describing this run-length layer.
		this.coderHeader = sequenceDecoder.getHeader().getHeader();
		this.charIterator = sequenceDecoder.iterator();
	}
	
	public ICoderHeader getHeader() {
		return coderHeader;
	}

	public ICharIterator iterator() {
		return new RunLenghtIterator();
	}
	
	public ICharSequence getSequence() {
		char[] value = new char[coderHeader.length()];
		int i=0;
		ICharIterator iter = iterator();
		while(iter.hasNext())
		{
			value[i++] = iter.next();
		}
		return new adi.biopack.data.CharSequence("???", coderHeader.getAlphabet(), value);
	}
	
	protected class RunLenghtIterator implements ICharIterator {

		private char currentChar = '\uffff';
		private int currentCount = 0;
		
		public boolean hasNext() {
			// Stays true while pending repeats remain, even after the upstream stream is
			// exhausted.
			if(charIterator.hasNext() || currentCount > 0){
				return true;
			}
			else{
				return false;
			}
		}

		public char next() {
			try{
				if(currentCount > 0){
					currentCount--;
					return currentChar;
				}
				char next = charIterator.next();
				int index = coderHeader.getAlphabet().index(next);
				// A code c stands for a run of c-128 copies. The literal before it already
				// returned one copy and this call returns a second, so c-130 copies remain: for
				// code 133 (a run of 5), 1+1+3 gives 5.
				if(index == -1){
					//run code: remaining repetitions of the current symbol
					currentCount = next - 128 - 2;
				}
				else{
					currentChar = next;
				}
				return currentChar;
			}
			catch (IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}			
		}
	}

}
