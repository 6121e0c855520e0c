package adi.biopack.coder;

import adi.biopack.data.Alphabet;
import adi.biopack.data.BitSeq;
import adi.biopack.data.IBitIterator;
import adi.biopack.data.ICharIterator;

import java.util.Arrays;

/**
 * Huffman decoder implementation.
 */
public class HuffmanDecoder implements ISequentialSequenceDecoder {

	private final ICoderHeader coderHeader;
	private final IBitIterator bitIterator;
	//code tree: children[node][bit], symbols[node] is the source symbol index of a leaf (-1 otherwise)
	private final int[][] children;
	private final int[] symbols;

	public HuffmanDecoder(HuffmanSequence huffmanSequence){
		this(huffmanSequence.getAlphabet(), huffmanSequence.getHeader(), huffmanSequence.iterator());
	}

	/**
	 * @param codes code of each source symbol, as HuffmanSequence keeps them in its alphabet
	 * @param coderHeader header of the Huffman coding layer
	 * @param bitIterator coded bits
	 */
	public HuffmanDecoder(Alphabet codes, ICoderHeader coderHeader, IBitIterator bitIterator){
		this.coderHeader = coderHeader;
		this.bitIterator = bitIterator;
		int nodes = 1;
		BitSeq[] bits = new BitSeq[codes.size()];
		for(int i=0;i<bits.length;i++){
			bits[i] = new BitSeq(codes.symbol(i));
			nodes += bits[i].length();
		}
		children = new int[nodes][2];
		symbols = new int[nodes];
		Arrays.fill(symbols, -1);
		int count = 1;
		for(int i=0;i<bits.length;i++){
			int node = 0;
			for(int j=0;j<bits[i].length();j++){
				int bit = bits[i].get(j) ? 1 : 0;
				if(children[node][bit] == 0){
					children[node][bit] = count++;
				}
				node = children[node][bit];
			}
			symbols[node] = i;
		}
	}

	public ICoderHeader getHeader() {
		return coderHeader;
	}

	public ICharIterator iterator() {
		return new HuffmanIterator();
	}

	protected class HuffmanIterator implements ICharIterator {

		public boolean hasNext() {
			return bitIterator.hasNext();
		}

		public char next() {
			int node = 0;
			do{
				node = children[node][bitIterator.next() ? 1 : 0];
			}
			while(symbols[node] < 0);
			return coderHeader.getAlphabet().symbol(symbols[node]);
		}
	}

}
