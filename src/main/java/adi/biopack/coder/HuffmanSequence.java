/*
 * Huffman-codes a character sequence into one bit string, and rebuilds such a sequence from its
 * byte form. encode counts each symbol by alphabet index, builds a HuffmanTree to get one code per
 * index and concatenates the codes. The codes become the alphabet of the result, and a new
 * CoderHeader wraps the header of an already coded input, so decoders can be chained back layer by
 * layer. decoder() hands the sequence to HuffmanDecoder, which rebuilds the code tree from that
 * alphabet.
 */
package adi.biopack.coder;

import adi.biopack.data.Alphabet;
import adi.biopack.data.BitSeq;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

import java.util.PriorityQueue;

/**
 * Huffman encoded sequence. The alphabet holds the code of each source symbol,
 * the length is the number of bits.
 */
public class HuffmanSequence extends adi.biopack.data.BitSequence implements ICodedSequence{

	private final ICoderHeader coderHeader;

	protected HuffmanSequence(String name, Alphabet alphabet, BitSeq value, Alphabet sourceAlphabet, ICoderHeader coderHeader, int length){
		super(name, alphabet, value);
		this.coderHeader = new CoderHeader(coderHeader, sourceAlphabet, length, 8);
	}

	/**
	 * Used by parse, which gets a complete header from its caller and so adds no new layer.
	 */
	private HuffmanSequence(String name, Alphabet alphabet, BitSeq value, ICoderHeader coderHeader){
		super(name, alphabet, value);
		this.coderHeader = coderHeader;
	}

	public static HuffmanSequence encode(ICharSequence sequence){
		Alphabet alphabet = sequence.getAlphabet();
		int[] counts = new int[alphabet.size()];
		for(int i=0;i<sequence.length();i++){
			counts[alphabet.index(sequence.symbolAt(i))]++;
		}
		BitSeq[] codes = new HuffmanTree(alphabet, counts).getCodes();
		BitSeq value = new BitSeq();
		for(int i=0;i<sequence.length();i++){
			value.append(codes[alphabet.index(sequence.symbolAt(i))]);
		}
		ICoderHeader coderHeader = null;
		if(sequence instanceof ICodedSequence){
			coderHeader = ((ICodedSequence)sequence).getHeader();
		}
		// The header keeps the source symbol count; getSequence of a sequential decoder sizes its
		// output array from it.
		return new HuffmanSequence("huf", new Alphabet(codes), value, alphabet, coderHeader, sequence.length());
	}

	/**
	 * Parses the byte serialisation of the bits (BitSeq.toBytes) given as chars.
	 * @param length number of bytes
	 */
	public static HuffmanSequence parse(Alphabet alphabet, ICoderHeader coderHeader, int length, ICharIterator charIterator){
		byte[] bytes = new byte[length];
		// Stops early when the iterator runs out; the bytes not read stay zero.
		for(int i=0;(i<bytes.length && charIterator.hasNext());i++){
			bytes[i] = (byte) charIterator.next();
		}
		return new HuffmanSequence("huf", alphabet, new BitSeq(bytes), coderHeader);
	}

	public ISequenceDecoder decoder() {
		return new HuffmanDecoder(this);
	}

	public ICoderHeader getHeader() {
		return coderHeader;
	}

	/**
	 * Huffman tree of an alphabet: one prefix-free code per symbol, symbols of zero count included.
	 */
	public static class HuffmanTree {

		private final BitSeq[] codes;

		public HuffmanTree(Alphabet alphabet, int[] counts){
			codes = new BitSeq[alphabet.size()];
			PriorityQueue<Node> queue = new PriorityQueue<Node>();
			// Order breaks weight ties: leaves take their alphabet index, merged nodes come later,
			// so equal counts always give the same tree and codes.
			int order = 0;
			for(int i=0;i<codes.length;i++){
				queue.add(new Node(counts[i], order++, i, null, null));
			}
			// Merges the two lightest nodes until one root is left. Example with counts 5, 2, 1:
			// symbols 2 and 1 merge to weight 3, which then merges with symbol 0, giving symbol 0
			// code 1, symbol 1 code 01 and symbol 2 code 00.
			while(queue.size() > 1){
				Node left = queue.poll();
				Node right = queue.poll();
				queue.add(new Node(left.weight + right.weight, order++, -1, left, right));
			}
			// An empty alphabet leaves no node, and codes stays all null.
			if(!queue.isEmpty()){
				assign(queue.poll(), new BitSeq(8));
			}
		}

		private void assign(Node node, BitSeq code){
			if(node.symbol >= 0){
				// A lone leaf is the root with an empty code, so it gets the single bit 0 to keep
				// one bit per symbol.
				if(code.length() == 0){
					//single symbol alphabet
					code.append(false);
				}
				codes[node.symbol] = code;
				return;
			}
			// Left branches add 0 and right branches add 1; only leaves get codes, so no code is a
			// prefix of another.
			BitSeq left = new BitSeq(code);
			left.append(false);
			assign(node.left, left);
			BitSeq right = new BitSeq(code);
			right.append(true);
			assign(node.right, right);
		}

		public BitSeq[] getCodes(){
			return codes;
		}

		private static class Node implements Comparable<Node> {
			/**
			 * Long weights keep the sums of many int counts from overflowing.
			 */
			final long weight;
			final int order;
			final int symbol;
			final Node left;
			final Node right;

			Node(long weight, int order, int symbol, Node left, Node right){
				this.weight = weight;
				this.order = order;
				this.symbol = symbol;
				this.left = left;
				this.right = right;
			}

			/**
			 * Orders by weight first, then by creation order.
			 */
			public int compareTo(Node node){
				if(weight != node.weight){
					return weight < node.weight ? -1 : 1;
				}
				return order - node.order;
			}
		}
	}

}
