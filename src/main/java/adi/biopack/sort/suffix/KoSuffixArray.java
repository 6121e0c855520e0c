package adi.biopack.sort.suffix;

import adi.biopack.data.ICharSequence;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Holds no state, so each entry point works on a fresh instance. Only the suffixes of the rarer
 * type (S or L) are sorted directly; every other suffix is induced from them.
 */
public class KoSuffixArray {

	/**
	 * 31 is the sign-bit index of an int. An arithmetic right shift by it turns any int into 0 or
	 * -1 for branch-free selection.
	 */
	private final static int MAX_INT_INDEX = 31;
	/**
	 * Characters must stay below this value, because the count and key arrays of the char path are
	 * sized from it.
	 */
	private final static int MAX_NUM_CHAR = 256;

	/**
	 * <p>Creates the suffix array for a given sequence, using the Ko-Aluru algorithm.</p>
	 * 
	 * @param sequence the sequence
	 * @return the suffix array, which is an array of the suffix starting positions sorted lexicographically
	 */
	public static int[] sequenceToSuffixArray(ICharSequence sequence) {
		char[] value = new char[sequence.length()];
		for(int i = 0; i < sequence.length(); i++)
			value[i] = sequence.symbolAt(i);
		
		KoSuffixArray koSuffixArray = new KoSuffixArray();
		return koSuffixArray.linearSuffixSort(value);
	}
	
	public static int[] sequenceToSuffixArray(char[] value) {
		
		KoSuffixArray koSuffixArray = new KoSuffixArray();
		return koSuffixArray.linearSuffixSort(value);
	}

	/**
	 * <p>Creates the suffix array lexicographically sorted given the character array
	 * representing the sequence.</p>
	 * <p>This is the main method implementing the linear-time/linear-space suffix sorting
	 * algorithm from Ko-Aluru, based on the induced sorting principle.</p>
	 * <p>Important method-local variables definitions:</p>
	 * <ul>
	 * <li><code>input</code> is simply the value array (from the sequence) copied in an array
	 * of size <code>value.length + 1</code>, where the last char is the special symbol.</li>
	 * <li><code>numS</code> and <code>numL</code> are the size of the sets of the suffixes of type S and type L in the input string 
	 * respectively.</li>
	 * <li><code>arrayB</code> and <code>bucketB</code> correspond to the respective variables defined
	 * in the paper.</li>
	 * </ul>
	 * 
	 * @param value the char array of the sequence
	 * @return the suffix array
	 */
	public int[] linearSuffixSort(char[] value) {
		/* 
		 * Create a copy of the original input string having the added element
		 * containing the lowest lexicographical value to its tail. 
		 */
		char[] input = new char[value.length + 1];
		System.arraycopy(value, 0, input, 0, value.length);
		// The appended 0 takes part in the sort, so the result has value.length + 1 entries.
		input[input.length - 1] = 0;
		BitSet suffixType = getSuffixTypes(input);
		/*
		 * Cardinality of the set of suffixes of type S and type L in the input string.
		 */
		int numS = suffixType.cardinality();
		int numL = input.length - numS;
		/*
		 * 	In this particular case, the suffix array can be constructed
		 *  directly since the last character is the only type S suffix.
		 */
		if (suffixType.get(input.length - 1) && numS == 1) {
			// Only the last position is S here, so it alone seeds the S side, and every other
			// suffix is induced as L-type.
			int[] arrayB = new int[1]; 	// arrayB is not sorted
			arrayB[0] = (input.length - 1); 
			// the suffix array will be returned 
			return createSuffixArrayTypeS(arrayB, numS, input, suffixType);
		} else if (suffixType.get(input.length - 1)) {
			/*
			 * 	arrayB is an array of integers which is a subset of the original
			 *  array (prefix array sorted for the substrings defined by its elements)
			 *  of type (size of) numS. Ordering of characters is by their position in input string.
			 * 	bucketB is the bit set relative to arrayB. Bit set has lenght of 
			 *  numS.
			 */
			int[] arrayB = new int[numS]; // arrayB is sorted in input string order
			BitSet bucketB = new BitSet(numS);
			int maxDistance = distanceType(suffixType, input.length, true);
			// creates arrayB
			int j = 0;
			// Every position is written at j, but j advances only on S, so L positions get
			// overwritten. The last position is S in this branch, so the final write lands at numS
			// - 1.
			for (int i = 0; i < input.length; i++) {
				arrayB[j] = i;
				j += suffixType.get(i) ? 1 : 0;
			}
			/*
			 * 	sortSubstringS creates the 
			 * 	prefix array by calculating the order of the
			 * 	prefixes of type S substring starting from its LMS character.
			 * 	The input parameters are:
			 * 	 - The input string
			 * 	 - arrayB (to be sorted in order of the prefixes of the substrings)
			 * 	 - bucketB (relative to arrayB)
			 *   - the suffixType of the input string
			 *   - the maxDistance between two prefixes 
			 */ 
			sortSubstringS(input, arrayB, bucketB, suffixType, maxDistance);
			/*
			 * 	Simple boolean test to check which case of the Ko-Aluru algorithm.
			 *  First case: every bucket of arrayB holds a single element, so
			 *  the order on arrayB represents the lexicographical order of all the type S suffixes.
			 */
			if (bucketB.cardinality() == bucketB.length()) {
				return createSuffixArrayTypeS(arrayB, numS, input, suffixType);
			} else { // Second case: not all suffixes are different
				// Equal prefixes share a bucket number. The reduced string is sorted recursively
				// through the int[] overload, which appends no extra symbol.
				int[] tPrime = createTPrimeType(arrayB, bucketB, numS, input.length, suffixType, true);
				arrayB = linearSuffixSort(tPrime);
				// recreates arrayB from the suffix array of tPrime, in place
				recreateBType(arrayB, numS, suffixType, input.length, true); 
				// the suffix array will be returned 
				return createSuffixArrayTypeS(arrayB, numS, input, suffixType);
			} 
		} else {
			int[] arrayB = new int[numL]; // arrayB is sorted in input string order
			BitSet bucketB = new BitSet(numL);
			int maxDistance = distanceType(suffixType, input.length, false);
			// creates arrayB
			int j = 0;
			for (int i = 0; i < input.length; i++) {
				arrayB[j] = i;
				// Subtracting (bit - 1) adds 1 at L positions and 0 at S ones. The last position
				// is L in this branch.
				j -= (suffixType.get(i) ? 1 : 0) - 1;
			}
			/*
			 * 	sortSubstringL creates the prefix array by calculating the order of the
			 * 	prefixes of the type L substrings starting from its LMS character.
			 * 	The input parameters are:
			 * 	 - The input string
			 * 	 - arrayB (to be sorted in order of the prefixes of the substrings)
			 * 	 - bucketB (relative to arrayB)
			 *   - suffixType of the input string 
			 *   - the maxDistance between two prefixes 
			 */ 
			sortSubstringL(input, arrayB, bucketB, suffixType, maxDistance);
			/*
			 * 	Simple boolean test to check which case of the Ko-Aluru algorithm.
			 *  First case: every bucket of arrayB holds a single element, so
			 *  the order on arrayB represents the lexicographical order of all the type L suffixes.
			 */
			if (bucketB.cardinality() == bucketB.length()) {
				return createSuffixArrayTypeL(arrayB, numL, input, suffixType);
			} else { // Second case: not all suffixes are different
				int[] tPrime = createTPrimeType(arrayB, bucketB, numL, input.length, suffixType, false);
				arrayB = linearSuffixSort(tPrime);
				// recreates arrayB from the suffix array of tPrime, in place
				recreateBType(arrayB, numL, suffixType, input.length, false);
				// the suffix array will be returned 
				return createSuffixArrayTypeL(arrayB, numL, input, suffixType);
			} 
		}
	}

	/**
	 * <p>BitSet, computed from the start of the input string, where 0 means L and 1 means S.</p>
	 * <p>The last bit is set to the type that has fewer suffixes, which is the type that gets sorted.</p>
	 * 
	 * @param inputString the input string
	 * @return the suffix types
	 */
	private BitSet getSuffixTypes(int[] inputString) {
		BitSet suffixTypes = new BitSet(inputString.length);
		// Same type rules as the char[] overload; see the example there.
		suffixTypes.set(0, inputString.length, true);
		int j = 0;
		int countTypeS = 0;
		int countTypeL = 0;
		for (int i = 0; i < (inputString.length - 1); i++) {
			if (inputString[i] < inputString[i + 1]) {
				for (int k = i - j; k <= i; k++) {
					countTypeS++;
					suffixTypes.set(k, true);
				}
				j = 0;
			} else if (inputString[i] > inputString[i + 1]) {
				for (int k = i - j; k <= i; k++) {
					countTypeL++;
					suffixTypes.set(k, false);
				}
				j = 0;
			} else {
				j++;
			}
		}
		if (countTypeS < countTypeL) {
			suffixTypes.set(inputString.length - 1, true);
			countTypeS++;
		} else {
			suffixTypes.set(inputString.length - 1, false);
			countTypeL++;
		}
		return suffixTypes;
	}

	/**
	 * <p>BitSet, computed from the start of the input string, where 0 means L and 1 means S.</p>
	 * <p>The last bit is set to the type that has fewer suffixes, which is the type that gets sorted.</p>
	 * 
	 * @param inputString the input string
	 * @return the suffix types
	 */
	private BitSet getSuffixTypes(char[] inputString) {
		BitSet suffixTypes = new BitSet(inputString.length);
		// Every bit starts as S. A run of equal characters stays unresolved until the first strict
		// comparison after it, which sets the whole run; j counts the run before i. Example: for a
		// a b followed by 0, the run a a becomes S at a < b and b becomes L. The last bit becomes
		// L because the S count 2 is not below the L count 1.
		suffixTypes.set(0, inputString.length, true);
		int j = 0;
		int countTypeS = 0;
		int countTypeL = 0;
		for (int i = 0; i < (inputString.length - 1); i++) {
			if (inputString[i] < inputString[i + 1]) {
				for (int k = i - j; k <= i; k++) {
					countTypeS++;
					suffixTypes.set(k, true);
				}
				j = 0;
			} else if (inputString[i] > inputString[i + 1]) {
				for (int k = i - j; k <= i; k++) {
					countTypeL++;
					suffixTypes.set(k, false);
				}
				j = 0;
			} else {
				j++;
			}
		}
		// Ties go to L. This bit is what later picks the type that gets sorted.
		if (countTypeS < countTypeL) {
			suffixTypes.set(inputString.length - 1, true);
			countTypeS++;
		} else {
			suffixTypes.set(inputString.length - 1, false);
			countTypeL++;
		}
		return suffixTypes;
	}

	/**
	 * <p>Computes the maximum distance between two suffixes of the same type looking from the tail.</p>
	 * 
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param inputLength the length of input string
	 * @param typeS assuming that it is set on true we want to compute the max distance between two S-type
	 * positions, on false the max distance between two L-type positions
	 * @return the maximum distance
	 */
	private int distanceType(BitSet suffixType, int inputLength, boolean typeS) {
		int maxDist = 0;
		int prevDist = 1;
		// Scans right to left from the position before the last one, whose type is the sorted one
		// in both callers. maxDist takes in prevDist before prevDist is reset. Example: types S L
		// L S give 3, the offsets 0..3 needed from position 0 to the next S.
		for (int i = inputLength - 2; i >= 0; i--) {
			// temp >> MAX_INT_INDEX is -1 when maxDist < prevDist and 0 otherwise, so the masked
			// add is a branch-free max.
			int temp = maxDist - prevDist;
			temp = temp >> MAX_INT_INDEX;
			maxDist += ((prevDist - maxDist) & temp);
			if (typeS) {
				// -1 + bit is 0 at S, which restarts prevDist, and -1 at L, which keeps it.
				temp = -1 + (suffixType.get(i) ? 1 : 0);
				prevDist = ((prevDist & temp) + 1);
			} else {
				// -bit is -1 at S, which keeps prevDist, and 0 at L, which restarts it.
				temp = -0 - (suffixType.get(i) ? 1 : 0);
				prevDist = ((prevDist & temp) + 1);
			}
		}
		return maxDist;
	}

	/**
	 * <p>Sorts the prefixes of the substrings of type S by considering all start prefixes and moving from left to right
	 * with a simple modified radix sort.</p>
	 * <p>The buffer is actually made of two values per character, whereby one is for type L and another
	 * is for type S: by considering the 2*c available values a counting sort is performed.</p> 
	 * <p>After counting sort, the boundaries of the new buckets are marked in bucketA and skipVal
	 * stores, for each bucket start, the position of the next bucket (negated when the bucket
	 * does not need further sorting).</p>
	 * 
	 * @param inputString the input string
	 * @param arrayA the array (array in the paper) to be sorted
	 * @param bucketA the bucket of arrayA
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param maxDist the maxDistance between two suffixes/prefixes in the same bitset 
	 */
	private void sortSubstringS(char[] inputString, int[] arrayA, BitSet bucketA, BitSet suffixType, int maxDist) {
		/*
		 * 	Skip value array variable initialization. It
		 * 	contains value for next position boundary if present (used for 
		 * 	skipping).
		 */
		int bufferLen = 2 * MAX_NUM_CHAR;
		bucketA.set(0, bucketA.length(), false);
		int[] buffer = new int[bufferLen];
		int[] skipVal = new int[arrayA.length];
		int[] tempBucket = new int[arrayA.length];
		// skipVal is indexed by partition start. A positive value is the exclusive end of a
		// partition still to be refined. A negative value is minus the next start, for a partition
		// that needs no more sorting. At first the whole array is one open partition.
		skipVal[0] = arrayA.length;
		
		for (int offset = 0; offset <= maxDist; offset++) {
		/*
		 * 	i is the start of the current partition, lastnotbalanced
		 * 	the position from which the skipping started.
		 */
			int i = 0;
			int lastnotbalanced = 0;
			/*
			 * 	Perform a "modified" radix sort threating as possible
			 * 	buckets the partitions with their boundaries, finding its boundaries
			 * 	through the value array variable.
			 */
			while (i < arrayA.length) {
				// lastnotbalanced remembers where a run of closed partitions begins. Storing minus
				// the next open start there lets later passes jump over the whole run in one step.
				lastnotbalanced = i;
				/*
				 * 	Skip the partitions that need no further sorting.
				 */
				while ((i < arrayA.length) && (skipVal[i] < 0)) {
					i = -skipVal[i];
				}
				/*
				 * 	At this point partitionEnd
				 * 	is its right boundary.
				 */
				int partitionEnd;
				if (i < skipVal.length) {
					partitionEnd = skipVal[i] - 1;
				} else {
					partitionEnd = i - 1;
				}
				skipVal[lastnotbalanced] = (-i);
				// Clean the counting array.
				buffer = new int[bufferLen];
					/*
					 * 	If we are not on the last partition, then perform
					 * 	the sorting.
					 */
				if (i < arrayA.length) {
					// Counting sort
					int j;
					for (j = i; j <= partitionEnd; j++) {
						// The partition is copied first because placement overwrites arrayA in
						// place. Scanning the copy in order keeps the sort stable, so the order
						// from earlier offsets decides ties.
						tempBucket[j] = arrayA[j];
						int tmpIndex = arrayA[j] + offset;
						// The key is the character doubled plus the type bit, so for the same
						// character an L-type position (even key) sorts before an S-type one (odd
						// key). Keys stay below 2 * MAX_NUM_CHAR only while characters stay below
						// MAX_NUM_CHAR.
						int temp = inputString[tmpIndex] << 1;
						temp += suffixType.get(tmpIndex) ? 1 : 0;
						buffer[temp]++;
					}
					// calculation of prefix sum
					int prevCount = buffer[0];
					// Starting the exclusive prefix sum at i makes each entry an absolute index in
					// arrayA. After placement, buffer[k] is the exclusive end of key k's bucket.
					// Example: a partition at 10 with key counts {2, 0, 3} gets starts 10, 12, 12
					// and ends 12, 12, 15.
					buffer[0] = i;
					for (j = 1; j < bufferLen; j++) {
						int temp = buffer[j];
						buffer[j] = buffer[j - 1] + prevCount;
						prevCount = temp;
					}

					// place the elements into their buckets
					for (j = i; j <= partitionEnd; j++) {
						int tmpIndex = tempBucket[j] + offset;
						int temp = inputString[tmpIndex] << 1;
						temp += suffixType.get(tmpIndex) ? 1 : 0;
						arrayA[buffer[temp]] = tempBucket[j];
						buffer[temp]++;
					}
					
					/*
					 * 	Mark the bucket ends in bucketA and the next bucket in skipVal.
					 * 	Remember that buffer array contains prefix sum of each bucket type:
					 * 	even positions of buffer are related with L chars, odd ones
					 * 	with S chars.
					 */
					j = 1;
					if (offset > 0) {
						// 1st position of 2k L chars
						if (buffer[j] > i) {
							bucketA.set(buffer[j] - 1, true);
							skipVal[i] = -buffer[0];
						}
						/*
						 * Now test for balancing, shifted by
						 * one to increase of 1 the index and use always
						 * arrayA[buffer[j]] instead of arrayA[buffer[j] - 1].
						 */
						for (j = 1; j < bufferLen; j++) {
							// A key whose bucket got exactly one element is closed at once with a
							// negative skip. A key with no elements gives an equal end and is
							// passed over.
							if (buffer[j] == buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								skipVal[buffer[j - 1]] = -buffer[j];
							} else if (buffer[j] > buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								// -(j & 1) is -1 for odd (S-type) keys and 0 for even ones, and (x
								// ^ -1) + 1 equals -x. So from offset 1 on, a multi-element bucket
								// whose position at this offset is S-type is closed, while an
								// L-type one stays open. Example: x = 12 gives -12 for key 5 and
								// 12 for key 4.
								int temp = -(j & 1);
								temp = (buffer[j] ^ temp) - temp;
								skipVal[buffer[j - 1]] = temp;
							}
						}
					} else {
						// 1st position of 2k L chars
						if (buffer[1] > i) {
							bucketA.set(buffer[1] - 1, true);
							skipVal[i] = -buffer[0];
						}
						/*
						 * Now test for balancing, shifted by
						 * one to increase of 1 the index and use always
						 * arrayA[buffer[j]] instead of arrayA[buffer[j] - 1].
						 */
						for (j = 1; j < bufferLen; j++) {
							if (buffer[j] == buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								skipVal[buffer[j - 1]] = -buffer[j];
							} else if (buffer[j] > buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								// At offset 0 every multi-element bucket stays open, whatever its
								// type bit.
								skipVal[buffer[j - 1]] = buffer[j];
							}
						}	
					}
					/*
					 * 	Test if the partition holds a single element
					 * 	and set the partition with index
					 * 	partitionEnd minus one.
					 */
					if (i == partitionEnd) {
						skipVal[i] = -(partitionEnd - 1);
						bucketA.set(i, true);
					}
					i = partitionEnd + 1;
				}
			}
		}
	}

	/**
	 * <p>Sorts the prefixes of the substrings of type L by considering all start prefixes
	 * with a simple modified radix sort.</p>
	 * <p>The buffer is actually made of two values per character,
	 * whereby one is for type L and another
	 * is for type S: by considering the 2*c available values a counting sort is performed.</p> 
	 * <p>After counting sort, the boundaries of the new buckets are marked in bucketA and skipVal
	 * stores, for each bucket start, the position of the next bucket (negated when the bucket
	 * does not need further sorting).</p>
	 * 
	 * @param inputString the input string
	 * @param arrayA the array to be sorted
	 * @param bucketA the bucket of arrayA
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param maxDist the maxDistance between two suffixes/prefixes in the same bitset 
	 */
	private void sortSubstringL(char[] inputString, int[] arrayA, BitSet bucketA, BitSet suffixType, int maxDist) {
		/*
		 * Skip value array variable initialization. It
		 * contains value for next position boundary if present
		 * (used for skipping).
		 */
		int bufferLen = 2 * MAX_NUM_CHAR;
		bucketA.set(0, bucketA.length(), false);
		int[] buffer = new int[bufferLen];
		int[] skipVal = new int[arrayA.length];
		int[] tempBucket = new int[arrayA.length];
		skipVal[0] = arrayA.length;

		for (int offset = 0; offset <= maxDist; offset++) {
			/*
			 * i is the start of the current partition, lastnotbalanced
			 * the position from which the skipping started.
			 */
			int i = 0;
			int lastnotbalanced = 0;
			/*
			 * Perform a "modified" radix sort threating as possible buckets
			 * the partitions with their boundaries, finding its boundaries
			 * through the skip value array variable.
			 */
			while (i < arrayA.length) {
				lastnotbalanced = i;
				/*
				 * Skip the partitions that need no further sorting.
				 */
				while ((i < arrayA.length) && (skipVal[i] < 0)) {
					i = -skipVal[i];
				}
				/*
				 * At this point partitionEnd
				 * is its right boundary.
				 */
				int partitionEnd;
				if (i < skipVal.length) {
					partitionEnd = skipVal[i] - 1;
				} else {
					partitionEnd = i - 1;
				}
				skipVal[lastnotbalanced] = (-i);
				// Clean counting array.
				Arrays.fill(buffer, 0);
				/*
				 * Check if we are on the last partition or not.
				 * If we are not on the last partition, then perform
				 * the sorting.
				 */
				if (i < arrayA.length) {
					// Counting sort
					int j;
					for (j = i; j <= partitionEnd; j++) {
						tempBucket[j] = arrayA[j];
						// Costruisce l'indice del bucket di suffissi
						int tmpIndex = arrayA[j] + offset;
						int temp = inputString[tmpIndex] << 1;
						temp += suffixType.get(tmpIndex) ? 1 : 0;
						buffer[temp]++;
					}
					// calculation of prefix sum
					int prevCount = buffer[0];
					buffer[0] = i;
					for (j = 1; j < bufferLen; j++) {
						int temp = buffer[j];
						buffer[j] = buffer[j - 1] + prevCount;
						prevCount = temp;
					}

					for (j = i; j <= partitionEnd; j++) { 
						int tmpIndex = tempBucket[j] + offset;
						int temp = inputString[tmpIndex] << 1;
						temp += suffixType.get(tmpIndex) ? 1 : 0;
						arrayA[buffer[temp]] = tempBucket[j];
						buffer[temp]++;
					}
					/*
					 * Mark the bucket ends in bucketA and the next bucket in skipVal.
					 * Remember that buffer array contains prefix sum of each bucket type:
					 * even positions of buffer are related with L chars, odd ones
					 * with S chars.
					 */
					if (offset > 0) {
						// 1st position of 1st L char
						if (buffer[0] > i) {
							bucketA.set(buffer[0] - 1, true);
							skipVal[i] = -buffer[0];
						}
						// now test for balancing
						for (j = 1; j < bufferLen; j++) {
							if (buffer[j] == buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								skipVal[buffer[j - 1]] = -buffer[j];
							} else if (buffer[j] > buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								// Mirror of the S case: -((j ^ 1) & 1) is -1 for even (L-type)
								// keys. So from offset 1 on, multi-element L-type buckets are
								// closed and S-type ones stay open.
								int temp = -((j ^ 1) & 1);
								temp = (buffer[j] ^ temp) - temp;
								skipVal[buffer[j - 1]] = temp;
							}
						}
					} else {
						if (buffer[0] > i) {
							bucketA.set(buffer[0] - 1, true);
							skipVal[i] = -buffer[0];
						}
						// now test for balancing
						for (j = 1; j < bufferLen; j++) {
							if (buffer[j] == buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								skipVal[buffer[j - 1]] = -buffer[j];
							} else if (buffer[j] > buffer[j - 1] + 1) {
								bucketA.set(buffer[j] - 1, true);
								skipVal[buffer[j - 1]] = buffer[j];
							}
						}
					}
					i = partitionEnd + 1;
				}
			}
		}
	}

	/**
	 * <p>Creates the array T&#39; of the bucket numbers of the positions of the chosen type
	 * (type S if typeS is true, type L otherwise), taken in input string order.</p> 
	 * <p>Positions in the same bucket of arrayB get the same character in T&#39;.</p>
	 * 
	 * @param arrayB the sorted array of positions
	 * @param bucketB the bucket of arrayB
	 * @param arrayBLength arrayB length 
	 * @param inputLength the length of the string
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param typeS set to true to take the S-type positions, false for the L-type positions
	 * @return the array T&#39;
	 */
	private int[] createTPrimeType(int[] arrayB, BitSet bucketB, int arrayBLength, int inputLength, BitSet suffixType,
			boolean typeS) {
		int[] buckets = new int[inputLength];
		int currentBucket = 0;
		for (int i = 0; i < arrayB.length; i++) {
			// The bucket number grows by one after each set bit of bucketB. Positions in one
			// bucket share a number, and numbers start at 0 and follow sorted order.
			buckets[arrayB[i]] = currentBucket;
			currentBucket += bucketB.get(i) ? 1 : 0;
		}
		/*
		 * Collect the bucket numbers of the positions of the chosen type,
		 * in input string order (branch-free selection through the mask tempVal).
		 */
		int j = 0;
		int[] tPrime = new int[arrayBLength];
		for (int i = 0; i < inputLength; i++) {
			int tempVal;
			if (typeS) {
				// tempVal is -1 at positions of the chosen type and 0 elsewhere; only there is
				// tPrime[j] overwritten and j advanced. Both callers pass the type of the final
				// position, so j reaches arrayBLength only after the last write.
				tempVal = (0 - (suffixType.get(i) ? 1 : 0));
			} else {
				tempVal = (-1 + (suffixType.get(i) ? 1 : 0));
			}
			
			int tempValInv = ~tempVal;
			tPrime[j] = (tPrime[j] & tempValInv) | (buckets[i] & tempVal);
			j += (1 & tempVal);
		}
		return tPrime;
	}

	/**
	 * <p>Fills <code>arrayB</code> and the bitset <code>bucketB</code> using positions of arrayA with suffix type set to <code>typeS</code>.</p>
	 * 
	 * @param arrayA the array (arrayA in the paper)
	 * @param inputLength the length of the string
	 * @param bucketA the bucket of arrayA
	 * @param arrayB the array (arrayB in the paper)
	 * @param bucketB the bucket of arrayB
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param typeS set to true to create the S-type arrayB
	 */
	private void createArrayBType(int[] arrayA, int inputLength, BitSet bucketA, int[] arrayB, BitSet bucketB,
			BitSet suffixType, boolean typeS) {
		bucketB.set(0, bucketB.length(), false);
		int j = 0;
		for (int i = 0; i < inputLength; i++) {	
			int value = arrayA[i];
			// Filtering keeps arrayA's first-character order. An arrayA bucket end marks the last
			// kept element so far. A bucket with nothing kept re-marks the previous end, which
			// changes nothing, and an end before any kept element is ignored.
			if (suffixType.get(value) == typeS) {
				arrayB[j] = arrayA[i];
				j++;
			}
			if (bucketA.get(i) && (j - 1) >= 0) {
				bucketB.set(j - 1, true);
			}
		}
	}
	
	/**
	 * <p>Creates the suffix array from the sorted S-type suffixes.</p>
	 * <p>
	 * Counting sort is used to compute the bucket starts of each symbol.
	 * Then the S-type positions are inserted in order, and the L-type positions are induced from them.
	 * </p>
	 * 
	 * @param arrayB the sorted S-type suffix positions
	 * @param arrayBLength the length of arrayB
	 * @param inputString the input string
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @return the suffix array
	 */
	private int[] createSuffixArrayTypeS(int[] arrayB, int arrayBLength, int[] inputString, BitSet suffixType) {
		int maxChar = findMax(inputString);
		int minChar = findMin(inputString);
		int sigma = maxChar - minChar + 1;
		
		int[] count = new int[sigma];
		for (int i = 0; i < inputString.length; i++) {
			count[inputString[i] - minChar]++;
		}
		
		// Exclusive prefix sum: count becomes the first index of each character's bucket. Example:
		// counts {1, 2, 3} become {0, 1, 3}.
		int prevCount = count[0];
		count[0] = 0;
		for (int i = 1; i < sigma; i++) {
			int temp = count[i];
			count[i] = count[i - 1] + prevCount;
			prevCount = temp;
		}
		/*
		 * Insertion order of S-type suffixes is still partially sorted but the L-type suffixes can
		 * exploit the S-type ordering to sort themselves.
		 * The S-type suffixes fill the empty slots, while the
		 * L-type suffixes are inserted directly at their bucket positions.
		 */
		int[] suffixArray = new int[inputString.length];
		Arrays.fill(suffixArray, -1);
		int j = 0;
		// A slot still empty when the scan reaches it takes the next sorted suffix from arrayB.
		// This relies on a bucket's L-type suffixes being placed before its S-type ones.
		for (int i = 0; i < inputString.length; i++) {
			if (suffixArray[i] == -1) {
				suffixArray[i] =  arrayB[j];
				j++;
				int prevChar = suffixArray[i] - 1;
				// An L-type predecessor of a placed suffix goes to the front of its character's
				// bucket. Only slots right of the scan are written.
				if (prevChar >= 0 && !(suffixType.get(prevChar))) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] > i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]++;
					}
				}
			} else {
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && !(suffixType.get(prevChar))) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] > i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]++;
					}
				}
			}
		}
		return suffixArray;
	}

	/**
	 * <p>Creates the suffix array from the 
	 * array of sorted L-type suffixes (<code>arrayB</code>).</p>
	 * 
	 * @param arrayB the sorted L-type suffix positions
	 * @param arrayBLength the length of arrayB
	 * @param inputString the input string
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @return the suffix array
	 */
	private int[] createSuffixArrayTypeL(int[] arrayB, int arrayBLength, int[] inputString, BitSet suffixType) {
		int maxChar = findMax(inputString);
		int minChar = findMin(inputString);
		int sigma = maxChar - minChar + 1;
		
		int[] count = new int[sigma];
		// count the number of occurrences of value positioned at array index
		for (int i = 0; i < inputString.length; i++) {
			count[inputString[i] - minChar]++;
		}
		/*
		 * count[c] becomes the index of the last position of the bucket of c.
		 */

		count[0]--;
		for (int i = 1; i < sigma; i++) {
			count[i] = count[i - 1] + count[i];
		}
		/*
		 * Insertion order of L-type suffixes is still partially sorted but the
		 * S-type suffixes can exploit the L-type ordering to sort themselves.
		 * The L-type suffixes fill the empty slots from the end, while the
		 * S-type suffixes are inserted directly at their bucket positions.
		 */
		int[] suffixArray = new int[inputString.length];
		Arrays.fill(suffixArray, -1);
		int j = arrayBLength - 1;
		// Mirror of the S case, scanning right to left. Empty slots take L-type suffixes from the
		// back of arrayB, and an S-type predecessor goes to the back of its bucket, only left of
		// the scan.
		for (int i = inputString.length - 1; i >= 0; i--) {
			if (suffixArray[i] == -1) {
				suffixArray[i] =  arrayB[j];
				j--;
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && suffixType.get(prevChar)) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] < i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]--;
					}
				}
			} else {
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && suffixType.get(prevChar)) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] < i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]--;
					}
				}
			}
		}
		return suffixArray;
	}
	
	//-------------------- char array version -----------------------//
	
	/**
	 * <p>Creates the suffix array from the sorted S-type suffixes.</p>
	 * <p>
	 * Counting sort is used to compute the bucket starts of each symbol.
	 * Then the S-type positions are inserted in order, and the L-type positions are induced from them.
	 * </p>
	 * 
	 * @param arrayB the sorted S-type suffix positions
	 * @param arrayBLength the length of arrayB
	 * @param inputString the input string
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @return the suffix array
	 */
	private int[] createSuffixArrayTypeS(int[] arrayB, int arrayBLength, char[] inputString, BitSet suffixType) {
		// count is indexed by the character itself, so every character must be below MAX_NUM_CHAR.
		int[] count = new int[MAX_NUM_CHAR];
		for (int i = 0; i < inputString.length; i++) {
			count[inputString[i]]++;
		}
		
		int prevCount = count[0];
		count[0] = 0;
		for (int i = 1; i < MAX_NUM_CHAR; i++) {
			int temp = count[i];
			count[i] = count[i - 1] + prevCount;
			prevCount = temp;
		}
		/*
		 * Insertion order of S-type suffixes is still partially sorted but the L-type suffixes can
		 * exploit the S-type ordering to sort themselves.
		 * The S-type suffixes fill the empty slots, while the
		 * L-type suffixes are inserted directly at their bucket positions.
		 */
		int[] suffixArray = new int[inputString.length];
		Arrays.fill(suffixArray, -1);
		int j = 0;
		for (int i = 0; i < inputString.length; i++) {
			if (suffixArray[i] == -1) {
				suffixArray[i] =  arrayB[j];
				j++;
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && !(suffixType.get(prevChar))) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] > i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]++;
					}
				}
			} else {
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && !(suffixType.get(prevChar))) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] > i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]++;
					}
				}
			}
		}
		return suffixArray;
	}

	/**
	 * <p>Creates the suffix array from the 
	 * array of sorted L-type suffixes (<code>arrayB</code>).</p>
	 * 
	 * @param arrayB the sorted L-type suffix positions
	 * @param arrayBLength the length of arrayB
	 * @param inputString the input string
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @return the suffix array
	 */
	private int[] createSuffixArrayTypeL(int[] arrayB, int arrayBLength, char[] inputString, BitSet suffixType) {
		int[] count = new int[MAX_NUM_CHAR];
		// count the number of occurrences of value positioned at array index
		for (int i = 0; i < inputString.length; i++) {
			count[inputString[i]]++;
		}
		// count[c] becomes the index of the last position of the bucket of c
		count[0]--;
		for (int i = 1; i < MAX_NUM_CHAR; i++) {
			count[i] = count[i - 1] + count[i];
		}
		// insertion order of L-type suffixes is still partially sorted but the
		// S-type suffixes can exploit the L-type ordering to sort themselves.
		// The L-type suffixes fill the empty slots from the end, while the
		// S-type suffixes are inserted directly at their bucket positions
		int[] suffixArray = new int[inputString.length];
		Arrays.fill(suffixArray, -1);
		int j = arrayBLength - 1;
		for (int i = inputString.length - 1; i >= 0; i--) {
			if (suffixArray[i] == -1) {
				suffixArray[i] =  arrayB[j];
				j--;
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && suffixType.get(prevChar)) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] < i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]--;
					}
				}
			} else {
				int prevChar = suffixArray[i] - 1;
				if (prevChar >= 0 && suffixType.get(prevChar)) {
					int charBuck = inputString[prevChar];
					if (count[charBuck] < i) {
						suffixArray[count[charBuck]] = prevChar;
						count[charBuck]--;
					}
				}
			}
		}
		return suffixArray;
	}

	/**
	 * <p>Creates the suffix array lexicographically sorted given the integer array
	 * representing the reduced string.</p>
	 * <p>This is the recursive step of the Ko-Aluru algorithm.</p>
	 * <p>Important method-local variables definitions:</p>
	 * <ul>
	 * <li><code>countTypeS</code> and <code>countTypeL</code> are the size of the sets of the suffixes of type S and type L in the input string 
	 * respectively.</li>
	 * <li><code>arrayB</code> and <code>bucketB</code> correspond to the respective variables defined
	 * in the paper.</li>
	 * <li><code>arrayA</code> and <code>bucketA</code> correspond to the respective variables defined
	 * in the paper.</li>
	 * <li><code>distance</code> is the temporary array which contains, for each position, the distance
	 * to the previous position of the sorted type.</li>
	 * </ul>
	 * 
	 * @param inputString the integer string
	 * @return the suffix array
	 */
	private int[] linearSuffixSort(int[] inputString) {
		/*
		 * arrayB is an array of integers which is a subset of the original
		 * array (prefix array sorted for the substrings defined by its elements)
		 * of type (size of) countTypeS. Ordering of characters is by their position in input string.
		 * bucketB is the bit set relative to arrayB.
		 * Bit set has lenght of countTypeS.
		 */
		BitSet suffixType = getSuffixTypes(inputString);
		int countTypeS = suffixType.cardinality();		
		int countTypeL = inputString.length - countTypeS;
		int inputLength = inputString.length;
		/*
		 * In this particular case, the suffix array can be constructed
		 * directly since the last character is the only type S suffix.
		 */
		if (suffixType.get(inputLength - 1) && countTypeS == 1) {
			int[] arrayB = new int[1]; // arrayB is not sorted
			arrayB[0] = (inputLength - 1); 
			return createSuffixArrayTypeS(arrayB, countTypeS, inputString, suffixType);
		}
		/*
		 * arrayA is the array of all the positions of the input
		 * sequence sorted by their first character.
		 * bucketA is the bit set relative to arrayA, with a bit set
		 * at the last position of each bucket.
		 */
		int[] arrayA = new int[inputLength];
		BitSet bucketA = new BitSet(inputLength);
		// At this level positions are first ordered by first character and then refined through
		// distance lists.
		countingSort(inputString, inputLength, arrayA, bucketA);
		/*
		 * Distinguish between the case where the S-type suffixes are sorted (TypeS) and the
		 * case where the L-type suffixes are sorted (TypeL).
		 */
		if (suffixType.get(inputLength - 1)) {
			int[] arrayB = new int[countTypeS];
			BitSet bucketB = new BitSet(countTypeS);
			createArrayBType(arrayA, inputLength, bucketA, arrayB, bucketB, suffixType, true);
			int[] distance = new int[inputLength];
			int[] distanceCount = distance(suffixType, inputLength, distance, true);
			// distanceCount has maxDist + 1 entries. Its last entry counts the positions with a
			// positive distance, which is the list length.
			int maxDist = distanceCount.length - 1; // get max distance (it is size of distancecount minus 1)
			BitSet bucketList = new BitSet(distanceCount[maxDist]);
			int listLength = distanceCount[maxDist];
			int[] listTypeS = createListTypeS(arrayA, inputLength, distance,
					distanceCount, maxDist, bucketA, bucketList, listLength);
			sortByListTypeS(arrayB, bucketB, listTypeS, bucketList, inputLength, listLength, countTypeS);
			if (bucketB.cardinality() == bucketB.length()) {
				return createSuffixArrayTypeS(arrayB, countTypeS, inputString, suffixType);
			} else {
				int[] tPrime = createTPrimeType(arrayB, bucketB, countTypeS, inputLength, suffixType, true);
				arrayB = linearSuffixSort(tPrime);
				recreateBType(arrayB, countTypeS, suffixType, inputLength, true);
				return createSuffixArrayTypeS(arrayB, countTypeS, inputString, suffixType);
			}
		} else {
			int[] arrayB = new int[countTypeL];
			BitSet bucketB = new BitSet(countTypeL);
			createArrayBType(arrayA, inputLength, bucketA, arrayB, bucketB, suffixType, false);
			/*
			 * At this point arrayB holds the L-type positions sorted
			 * by their first character, and bucketB marks the end
			 * of each bucket.
			 */
			int[] distance = new int[inputLength];
			int[] distanceCount = distance(suffixType, inputLength, distance, false);
			// get max distance (it is size of distancecount minus 1)
			int maxDist = distanceCount.length - 1;
			BitSet bucketList = new BitSet(distanceCount[maxDist]);
			int listLength = distanceCount[maxDist];
			int[] theList = createListTypeL(arrayA, inputLength, distance, distanceCount,
					maxDist, bucketA, bucketList, listLength);
			sortByListTypeL(arrayB, bucketB, theList, bucketList, inputLength, listLength, countTypeL);
			if (bucketB.cardinality() == bucketB.length()) {
				return createSuffixArrayTypeL(arrayB, countTypeL, inputString, suffixType);
			} else {
				int[] tPrime = createTPrimeType(arrayB, bucketB, countTypeL, inputLength, suffixType, false);
				arrayB = linearSuffixSort(tPrime);
				recreateBType(arrayB, countTypeL, suffixType, inputLength, false);
				return createSuffixArrayTypeL(arrayB, countTypeL, inputString, suffixType);
			}
		}
	}

	/**
	 * <p>Maps the indexes of the reduced string back to positions of the input string, in place.</p>
	 * 
	 * @param arrayB the array (arrayB in the paper)
	 * @param arrayBLength the length of arrayB
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param inputLength the length of the string
	 * @param typeS set to true if arrayB is of type S, otherwise arrayB type is
	 * considered to be of type L
	 */
	private void recreateBType(int[] arrayB, int arrayBLength, BitSet suffixType, int inputLength, boolean typeS) {
		int[] convertion = new int[arrayBLength];
		int j = 0;
		for (int i = 0; i < inputLength; i++) {
			int tempVal = (suffixType.get(i) ? 1 : 0);
			// Shifting the type bit to the sign position and back gives -1 for S and 0 for L.
			tempVal = (tempVal << MAX_INT_INDEX);
			tempVal = (tempVal >> MAX_INT_INDEX);
			int tempValInv = ~tempVal;
			if (typeS) {
				// convertion[k] ends as the k-th position of the chosen type in text order, which
				// is what index k of the reduced string stands for. The final position has the
				// chosen type, so j never indexes past the end.
				convertion[j] = (i & tempVal) | (convertion[j] & tempValInv);
				j += (1 & tempVal);
			} else {
				convertion[j] = (i & tempValInv) | (convertion[j] & tempVal);
				j += (1 & tempValInv);
			}
		}
		for (int i = 0; i < arrayBLength; i++) {
			arrayB[i] = convertion[arrayB[i]];
		}
	}

	/**
	 * <p>Builds the list of positions grouped by their distance, used to sort the S-type suffixes.</p>
	 * 
	 * @param arrayA the array (arrayA in the paper)
	 * @param inputLength the length of the string
	 * @param distance the temporary array which contains, for each position, the distance
	 * to the previous S-type position
	 * @param distanceCount the start index in the list of each distance
	 * @param maxDist the maximum of the distances
	 * @param bucketA the bucket of arrayA
	 * @param bucketList the bucket of the list
	 * @param listLength the length of the list
	 * @return the list for the array T' of type S
	 */
	private int[] createListTypeS(int[] arrayA, int inputLength, int[] distance, int[] distanceCount,
			int maxDist, BitSet bucketA, BitSet bucketList, int listLength) {
		/*
		 * bitSet of balanced (chars/substring) for the sorting of list of
		 * types S.
		 */
		bucketList.set(0, bucketList.length(), false);
		int i;
		for (i = 0; i < inputLength;) {
			int startB = i; // bucket start
			int temp;
			// elements before the bucket end
			while (!bucketA.get(i) && i < inputLength) {
				temp = distance[arrayA[i]]; // set list element
				if (temp > 0) {
					int posList = distanceCount[temp - 1];
					distance[arrayA[i]] = posList;
					bucketList.set(posList, true);
					distanceCount[temp - 1]++;
				} else {
					distance[arrayA[i]] = -1;
				}
				i++;
			}
			// the bucket end
			temp = distance[arrayA[i]];
			if (temp != 0) {
				int posList = distanceCount[temp - 1];
				distance[arrayA[i]] = posList;
				bucketList.set(posList, true);
				distanceCount[temp - 1]++;
			} else {
				distance[arrayA[i]] = -1;
			}

			// Insert balanced strings
			int endB = i; // exclusive
			// Entries of one distance list from the same bucket are adjacent. Clearing a mark when
			// the next slot is also marked keeps only the last of each run, so a mark ends a group
			// with equal first character and equal distance.
			for (int j = startB; j < endB; j++) {
				int posList = distance[arrayA[j]];
				if (posList >= 0 && posList != listLength - 1 && bucketList.get(posList + 1)) {
					bucketList.set(posList, false);
				}
			}
			i++;
		}
		// now add all the distances to the respective list
		for (i = 0; i < inputLength; i++) {
			if (distance[i] >= 0) {
				arrayA[distance[i]] = i;
			}
		}
		// Now rearrange the distances //
		// Set list buckets (not distances)
		for (i = 0; i < maxDist; i++) {
			// After the fill loop, distanceCount[i] has advanced to the end of the list for
			// distance i + 1. This marks the last slot of every distance list again, including
			// marks the merging step cleared at list borders.
			bucketList.set(distanceCount[i] - 1, true);
		}
		// Now switch to buckets
		int j = 0;
		for (i = 0; i < maxDist; i++) {
			if (i == 0) {
				j = 0;
			} else {
				j = distanceCount[i - 1];
			}
			// move al elements of bucket by distance
			for (; j < distanceCount[i]; j++) {
				// Subtracting the distance turns each position into the chosen-type position that
				// lies that far before it. Example: position 4 in the list for distance 1 becomes
				// 3.
				arrayA[j] = arrayA[j] - i - 1;
			}
		}
		return arrayA;
	}

	/**
	 * <p>Builds the list of positions grouped by their distance, used to sort the L-type suffixes.</p>
	 * 
	 * @param arrayA the array (arrayA in the paper)
	 * @param inputLength the length of the string
	 * @param distance the temporary array which contains, for each position, the distance
	 * to the previous L-type position
	 * @param distanceCount the start index in the list of each distance
	 * @param maxDist get max distance (it is size of distancecount - 1)
	 * @param bucketA the bucket of arrayA
	 * @param bucketList the bucket of the list
	 * @param listLength the length of the list
	 * @return the list for the array T' of type L
	 */
	private int[] createListTypeL(int[] arrayA, int inputLength, int[] distance, int[] distanceCount,
			int maxDist, BitSet bucketA, BitSet bucketList, int listLength) {
		/*
		 * bitSet of 1 of balanced (chars/substring) for the sorting of list of
		 * type L.
		 */
		bucketList.set(0, bucketList.length(), false);
		int i;
		for (i = inputLength - 1; i >= 0;) {
			int endB = i; // bucket end
						  // scan back until the first element of the bucket
			boolean firstElement = (i > 0) ? bucketA.get(i - 1) : true;
			while (!firstElement) {
				int temp = distance[arrayA[i]];
				{	
					if (temp > 0) {
						int posList = distanceCount[temp - 1];
						distance[arrayA[i]] = posList;
						bucketList.set(posList, true);
						distanceCount[temp - 1]++;
					} else {
						distance[arrayA[i]] = -1;
					}
				}
				--i;
				firstElement = (i > 0) ? bucketA.get(i - 1) : true;
			}
			// the first element of the bucket

			int temp = distance[arrayA[i]];
			if (temp != 0) {
				int posList = distanceCount[temp - 1];
				distance[arrayA[i]] = posList;
				bucketList.set(posList, true);
				distanceCount[temp - 1]++;
			} else {
				distance[arrayA[i]] = -1;
			}

			// Insert balanced strings
			int startB = i; // include this value
			for (int j = endB; j >= startB; j--) {
				int posList = distance[arrayA[j]];
				if (posList >= 0 && posList != listLength - 1 && bucketList.get(posList + 1)) {
					bucketList.set(posList, false);
				}
			}
			--i;
		}
		// now add all the distances to the respective list
		for (i = 0; i < inputLength; i++) {
			if (distance[i] >= 0) {
				arrayA[distance[i]] = i;
			}
		}
		// Now rearrange the distances //
		// Set list buckets (not distances)
		for (i = 0; i < maxDist; i++) {
			bucketList.set(distanceCount[i] - 1, true);
		}
		// Now switch to buckets
		int j = 0;
		for (i = 0; i < maxDist; i++) {
			j = (i == 0) ? 0 : distanceCount[i - 1];
			for (; j < distanceCount[i]; j++) {
				arrayA[j] -= i + 1;
			}
		}
		return arrayA;
	}
	
	/**
	 * <p>Sort (balancing new buckets if possible) the type S suffix sub-array
	 * by considering its list ordered by distance.</p>
	 * 
	 * @param arrayB the array (arrayB in the paper)
	 * @param bucketB the bucket of arrayB
	 * @param list the list for the array T' of type S
	 * @param bucketList the bucket of the list
	 * @param inputLength the length of the input string
	 * @param listLength the length of the list
	 * @param arrayBLength the length of arrayB
	 */
	private void sortByListTypeS(int[] arrayB, BitSet bucketB, int[] list, BitSet bucketList, int inputLength, int listLength, int arrayBLength) {
		// reverse bucketA (inverse of arrayA)
		int[] rev = new int[inputLength];
		Arrays.fill(rev, -1);
		int[] left = new int[arrayBLength];
		Arrays.fill(left, -1);
		// A bucket of arrayB is named by the index of its last element. rev maps each chosen-type
		// position to its bucket name, and left[name] holds that bucket's first index. A -1 in
		// left means no bucket currently ends at that index.
		int bucketRight = arrayBLength - 1; // new rev bucket number (from 0 to arrayBLength)
		for (int i = arrayBLength - 1; i > 0; i--) {
			rev[arrayB[i]] = bucketRight;
			if (bucketB.get(i - 1)) {
				left[bucketRight] = i;
				bucketRight = i - 1;
			}
		}
		rev[arrayB[0]] = bucketRight;
		left[bucketRight] = 0;

		// order for each bucket and put into new prefixes 
		int i = 0;
		int j = 0;
		int newBuckNum;
		for (; i < listLength; i = j + 1) {
			// Step 1
			for (j = i; !bucketList.get(j); j++) {
				left[rev[list[j]]]++;
			}
			left[rev[list[j]]]++;
			// Step 2: move the prefixes in each bucket changing
			// buckets depending on left index.
			for (j = i; !bucketList.get(j); j++) {
				newBuckNum = left[rev[list[j]]] - 1;
				rev[list[j]] = newBuckNum;
			}
			// Now last one (without checking last position)
			newBuckNum = left[rev[list[j]]] - 1;
			rev[list[j]] = newBuckNum;
			// Step 3
			for (j = i; !bucketList.get(j); j++) {
				newBuckNum = rev[list[j]];
				if (left[newBuckNum] == -1) {
					left[newBuckNum] = newBuckNum;
				} else {
					left[newBuckNum]--;
				}
				bucketB.set(newBuckNum, true);
			}
			// Now last one (without checking last position)
			newBuckNum = rev[list[j]];
			if (left[newBuckNum] == -1) {
				left[newBuckNum] = newBuckNum;
			} else {
				left[newBuckNum]--;
			}
			bucketB.set(newBuckNum, true);
		}
		// now order the elements contained by the buckets
		for (i = 0; i < inputLength; i++) {
			int bucketNum = rev[i];
			if (bucketNum > -1) {
				arrayB[left[bucketNum]] = i;
				left[bucketNum]++;
			}
		}
	}
	
	/**
	 * <p>Sort (balancing new buckets if possible) the type L suffix sub-array
	 * by considering its list ordered by distance.</p>
	 * 
	 * @param arrayB the array (arrayB in the paper)
	 * @param bucketB the bucket of arrayB
	 * @param list the list for the array T' of type L
	 * @param bucketList the bucket of the list
	 * @param inputLength the length of the input string
	 * @param listLength the length of the list
	 * @param arrayBLength the length of arrayB
	 */
	private void sortByListTypeL(int[] arrayB, BitSet bucketB, int[] list, BitSet bucketList, int inputLength, int listLength, int arrayBLength) {
		// reverse bucketA (inverse of arrayA), with new rev bucket number
		// (from 0 to countTypeL)
		int[] rev = new int[inputLength];
		Arrays.fill(rev, -1);
		int[] right = new int[arrayBLength];
		Arrays.fill(right, -1);
		// In this mirror a bucket is named by the index of its first element, right[name] holds
		// its last index, and group members move to the back of their bucket. Example: bucket 4..7
		// (name 4, right 7) with two members gives right[4] = 5, both members become bucket 6,
		// right[6] ends at 7, and bit 5 of bucketB closes the remaining 4..5.
		int bucketLeft = 0;
		for (int i = 0; i < arrayBLength; i++) {
			rev[arrayB[i]] = bucketLeft;
			if (bucketB.get(i)) {
				right[bucketLeft] = i;
				bucketLeft = i + 1;
			}
		}
		// order for each bucket and put into new prefixes on left of balanced prefixes
		int i = 0;
		int j = 0;
		int newBuckNum;
		for (; i < listLength; i = j + 1) {
			// Step 1
			for (j = i; !bucketList.get(j); j++) {
				right[rev[list[j]]]--;
			}
			// next position is a bucket end (last balanced)
			right[rev[list[j]]]--;
			// Step 2: move the prefixes in each bucket changing
			// buckets depending on right index.
			for (j = i; !bucketList.get(j); j++) {
				newBuckNum = right[rev[list[j]]] + 1;
				rev[list[j]] = newBuckNum;
			}
			// Now last one (last position)
			newBuckNum = right[rev[list[j]]] + 1;
			rev[list[j]] = newBuckNum;
			// Step 3
			for (j = i; !bucketList.get(j); j++) {
				newBuckNum = rev[list[j]];
				if (right[newBuckNum] == -1) {
					right[newBuckNum] = newBuckNum;
				} else {
					right[newBuckNum]++;
				}
				// bucketB marks bucket ends, so a new bucket starting at newBuckNum is closed by
				// the bit just before it. At index 0 there is no earlier bucket to close.
				if (newBuckNum > 0) {
					bucketB.set(newBuckNum - 1, true);
				}
			}
			// Now last one (on last position)
			newBuckNum = rev[list[j]];
			if (right[newBuckNum] == -1) {
				right[newBuckNum] = newBuckNum;
			} else {
				right[newBuckNum]++;
			}
			if (newBuckNum > 0) {
				bucketB.set(newBuckNum - 1, true);
			}
		}
		// now order the elements contained by the buckets
		for (i = 0; i < inputLength; i++) {
			int bucketNum = rev[i];
			if (bucketNum > -1) {
				arrayB[right[bucketNum]] = i;
				right[bucketNum]--;
			}
		}
	}

	/**
	 * <p>Sort all suffixes of string by their first
	 * character (using <b>Counting-Sort</b> algorithm): cost of this algorithm is
	 * &Theta;(n + &psi;) where &psi; is the range of possible elements.</p>
	 * 
	 * @param inputString the input string in int format
	 * @param inputLength the length of the string
	 * @param arrayA the result array
	 * @param bucketA the buckets of the array of positions
	 */
	private void countingSort(int[] inputString, int inputLength, int[] arrayA, BitSet bucketA) {
		int max = findMax(inputString);
		int min = findMin(inputString);
		int sigmaSize = max - min + 1; // number of elements
		// buffer is sized by inputLength but indexed up to sigmaSize - 1, so the value range must
		// not exceed the length. Bucket numbers from createTPrimeType are consecutive from 0,
		// which keeps it within.
		int[] buffer = new int[inputLength]; // buffer array of fixed input size
		// count the number of occurrences of value positioned at array index
		for (int i = 0; i < inputLength; i++) {
			buffer[inputString[i] - min]++;
		}
		// After placement, buffer[t] is the exclusive end of value t + min. A value missing from
		// the range repeats the previous end and re-marks the same bit.
		int prevCount = buffer[0];
		buffer[0] = 0;
		for (int i = 1; i < sigmaSize; i++) {
			int temp = buffer[i];
			buffer[i] = prevCount + buffer[i - 1];
			prevCount = temp;
		}
		// Now save (sorted) the suffixes' positions in arrayA
		for (int i = 0; i < inputLength; i++) {
			int temp =  (inputString[i] - min);
			arrayA[buffer[temp]] = i;
			buffer[temp]++;
		}
		// set buckets (buffer now holds the end of each bucket)
		bucketA.set(0, bucketA.length(), false);
		for (int i = 0; i < sigmaSize; i++) {
			bucketA.set(buffer[i] - 1, true);
		}
	}

	/**
	 *  Computes for each position the distance to the previous position of the given type
	 *  and saves it in <code>distance</code> (positions up to the first one of that type get 0).
	 *  Then counts the distances in a bucket-like structure (distanceCount array) and
	 *  turns the counts into start indexes, so that distanceCount[i] is the
	 *  start index of the first element of distance i+1 (distanceCount[0] contains
	 *  a 0 which is start index of first suffix with distance 1).
	 * 
	 * @param suffixType the BitSet representing the suffix type of input string
	 * @param inputLength the length of the input string
	 * @param distance the array filled with the distance of each position
	 * from the previous position of the given type
	 * @param typeS true to measure the distances from S-type positions, false from L-type positions
	 * @return the start index of each distance; the last element is the total count
	 */
	private int[] distance(BitSet suffixType, int inputLength, int[] distance, boolean typeS) {
		int i = 0;
		distance[0] = 0;
		// Positions up to and including the first one of the chosen type get distance 0. The final
		// position always has the chosen type, so this loop stops.
		while (suffixType.get(i) != typeS) {
			distance[i] = 0;
			i++;
		}

		int j = i + 1; 
		distance[i] = 0;
		int maxDist = 0; 
		if (i < inputLength - 1) {
			maxDist = 1;
		}
		int prevDist = 1;
		// prevDist resets to 1 after a position of the chosen type and grows by one otherwise.
		// Example: types S L L S L with typeS give distances 0, 1, 2, 3, 1.
		for (i = j; i < inputLength; i++) {
			distance[i] = prevDist;
			int temp;
			if (typeS) {
				temp = -0 + (suffixType.get(i) ? 1 : 0) - 1;
				// prevDist - prevDist * bit + 1 is 1 after an S position and prevDist + 1 after an
				// L position.
				prevDist = (prevDist - (prevDist * (suffixType.get(i) ? 1 : 0)) + 1);
			} else {
				temp = -0 + (suffixType.get(i) ? 1 : 0) - 1;
				// temp is 0 at S and -1 at L, so the result is 1 after an L position and prevDist
				// + 1 after an S position.
				prevDist = (prevDist - (prevDist & temp) + 1);
			}
			temp = maxDist - distance[i];
			temp = temp >> MAX_INT_INDEX;
			maxDist += ((distance[i] - maxDist) & temp);
		}
		// now count distance elements
		int[] distanceCount = new int[maxDist + 1];
		for (i = 0; i <= maxDist; i++) {
			distanceCount[i] = 0;
		}
		for (j = 0; distance[j] == 0; j++);
		for (i = j; i < inputLength; i++) {
			distanceCount[distance[i] - 1]++;
		}
		// Exclusive prefix sum: distanceCount[d - 1] becomes the first list slot for distance d,
		// and the last entry becomes the total. Example: distances 0, 1, 2, 3, 1 give counts {2,
		// 1, 1, 0} and starts {0, 2, 3, 4}.
		int prevCount = distanceCount[0];
		distanceCount[0] = 0;
		for (i = 1; i <= maxDist; i++) {
			int temp = distanceCount[i];
			distanceCount[i] = prevCount + distanceCount[i - 1];
			prevCount = temp;
		}

		return distanceCount;
	}
	
	/**
	 * <p>Finds the maximum element of input string.</p>
	 * <p>Time complexity is <i>&Theta;</i>(<code>n</code>).</p>
	 * 
	 * @param inputString the input string in-int format
	 * @return max the maximum (value) of the string
	 */
	private int findMax(int[] inputString) {
		int max = inputString[0];
		int temp;
		for (int i = 1; i < inputString.length; i++) {
			// (max - x) >> 31 is -1 only when x is larger, and then the masked add replaces max
			// with x. Example: max 5 and x 9 give -4 >> 31 = -1, so max becomes 9. Exact while the
			// difference does not overflow int.
			temp = max - inputString[i];
			temp = temp >> MAX_INT_INDEX;
			max += ((inputString[i] - max) & temp);
		}
		return max;
	}

	/**
	 * <p>Finds the minimum element of input string.</p>
	 * <p>Time complexity is <i>&Theta;</i>(<code>n</code>).</p>
	 * 
	 * @param inputString the input string in int format
	 * @return min the minimum (value) of the string
	 */
	private int findMin(int[] inputString) {
		int min = inputString[0];
		int temp;
		for (int i = 1; i < inputString.length; i++) {
			// Mirror of findMax: the mask is -1 only when x is smaller, and then min drops to x.
			temp = inputString[i] - min;
			temp = temp >> MAX_INT_INDEX;
			min -= ((min - inputString[i]) & temp);
		}
		return min;
	}
	
}
