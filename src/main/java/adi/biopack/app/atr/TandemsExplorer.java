package adi.biopack.app.atr;

import adi.biopack.app.atr.out.IExplorerResultsWriter;
import adi.biopack.app.atr.out.ResultsFileWriter;
import adi.biopack.app.atr.out.SortedResultsFileWriter;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.io.FileManager;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Discovers all tandem repeats in given sequence
 * 
 * 
 */
public class TandemsExplorer {
	
	protected static Logger LOGGER = 
		Logger.getLogger(TandemsExplorer.class);
		
	/**
	 * Sequence to search tandem repeats
	 */
	protected final ICharSequence sequence;
	
	/**
	 * k-distance occurrence pictures
	 */
	protected final long[][] kDistOccPictures;
	
	/**
	 * Per motif length (index motifLength - 1), the position where the next check resumes.
	 */
	protected final int[] nextCheckedIndexes;
	
	/**
	 * Last occurrences of each symbol in alphabet
	 */
	private final int[] lastOccs;
	
	/**
	 * Length of tandem repeat pictures 
	 */
	protected final int PICTURES_SIZE = 128;
	
	public int repeats = 0;
	
	public long occs = 0;
	
	public long counts = 0;
		
	/**
	 * One long per alphabet symbol for the current pack; bit 63 is the pack's first position.
	 */
	private final long[] symbolMasks;
	private final long[] currentMasks;
	private final long[] previousMasks;

	protected final IExplorerResultsWriter discoveryResultsWriter;
	
	protected boolean isWriterEnabled = false;
	
	protected final ExplorerParamsParser inputParamsParser;
	
	/**
	 * Creates explorer object
	 * 
	 * @param sequence - sequence to process
	 * 
	 */
	public TandemsExplorer(ICharSequence sequence, 
			ExplorerParamsParser explorerParamsParser) {
		this(sequence, null, explorerParamsParser);
	}
	
	/**
	 * Creates explorer object
	 * 
	 * @param sequence - sequence to process
	 * @param resultsWriter - writer to collect tandem repeat occurrences 
	 * 
	 */
	public TandemsExplorer(ICharSequence sequence, 
			IExplorerResultsWriter resultsWriter,
			ExplorerParamsParser explorerParamsParser) {
		this.sequence = sequence;
		this.discoveryResultsWriter = resultsWriter;
		this.inputParamsParser = explorerParamsParser;
		// Row j is the distance j + 1 picture, 128 packs of 64 positions each.
		kDistOccPictures = new long[64][PICTURES_SIZE];
		lastOccs = new int[sequence.getAlphabet().size()];
		nextCheckedIndexes = new int[64];
		
		symbolMasks = new long[sequence.getAlphabet().size()];
		currentMasks = new long[sequence.getAlphabet().size()];
		previousMasks = new long[sequence.getAlphabet().size()];
	}
	
	/**
	 * Searches tandem repeats in given seuence counting repeats 
	 * 
	 * @return number of tandem repeats
	 */
	public int searchTandemRepeats() {
		Alphabet alphabet = sequence.getAlphabet();
		int stopper = 63;
		
		if(discoveryResultsWriter!=null)
			isWriterEnabled = discoveryResultsWriter.openWriter();
		
		int i = 0;
		int index;
		int lastCheck = 0;
		ICharIterator iterator = sequence.iterator();
		
		// gather occurrences in packs of 64 symbols
		while(iterator.hasNext()) {
			index = alphabet.index(iterator.next());
			int bitIndex = i % 64;
			
			// store occurrence in mask of symbol
			symbolMasks[index] |= (0x8000000000000000L >>> bitIndex);
			
			// check when current mask should be computed
			if(bitIndex == stopper || !iterator.hasNext()) {
				
				// Packs form a ring of 128 longs covering 8192 positions; e.g. i = 8200 maps back
				// to pack 0.
				int pictureIndex = i % (PICTURES_SIZE * 64) / 64;
				
				// initialize current masks
				for(int k = 1; k < alphabet.size(); k++) {
					currentMasks[k] = symbolMasks[k];
				}
				
				// compute k-difference occurrence pictures
				long bitMask = 1;
				for(int j = 0; j < 64; j++) {
					
					kDistOccPictures[j][pictureIndex] = 0;
					
					for(int k = 1; k < alphabet.size(); k++) {						
						currentMasks[k] >>>= 1;
						// Feeds bit j of the previous pack into the top bit, so at step j the
						// first position of this pack is compared with the symbol j+1 places back.
						// For j = 0 that is the previous pack's last symbol (bit 0).
						currentMasks[k] |= (previousMasks[k] & bitMask) << 
							64 - j - 1;
						// Bit p of row j is set when the symbols at p and p-(j+1) are equal.
						// Symbols with alphabet index 0 never set a bit, since every k loop starts
						// at 1.
						kDistOccPictures[j][pictureIndex] |= 
							(currentMasks[k] & symbolMasks[k]);						
					}
					bitMask <<= 1;
				}
				
				// backup symbol mask and clear current one
				for(int k = 1; k < alphabet.size(); k++) {
					previousMasks[k] = symbolMasks[k];
					symbolMasks[k] = 0;
				}
				
				/** check more when more pictures available */
				if(bitIndex == stopper && 
						(pictureIndex + 1) % 64 == 0) {
					if(lastCheck > 0)
						checkHalfOccurrencePictures(lastCheck);
					lastCheck = i;
				} // end checking more pictures
				if(!iterator.hasNext()) {
					// next pack keeps pictures of former positions
					for(int j = 0; j < 64 && bitIndex == stopper; j++)
						kDistOccPictures[j][(pictureIndex + 1) % PICTURES_SIZE] = 0;
					checkHalfOccurrencePictures(i);
				}
				
			} // end of computing current masks
			
			// store occurrence of symbol in current index
			lastOccs[index] = i;
			
			i++;
		}
		
		if(isWriterEnabled)
			discoveryResultsWriter.closeWriter();
		
		if(LOGGER.isDebugEnabled())
			printDebugData();
		
		// report all repeats
		return repeats;
	}

	private void printDebugData() {
		StringBuffer buffer = new StringBuffer();
		ICharIterator iterator = sequence.iterator();
		while(iterator.hasNext())
			buffer.append(iterator.next());
		LOGGER.debug(buffer.toString());
		int max = Math.min(buffer.length() - 1, PICTURES_SIZE / 2);
		for(int i = 0; i < max; i++) {
			buffer = new StringBuffer();
			for(int j = 0; j < PICTURES_SIZE; j++) {
				String binary = Long.toBinaryString(kDistOccPictures[i][j]);
				for(int k = binary.length(); k < 64; k++)
					buffer.append("0");
				buffer.append(binary);
			}
			LOGGER.debug(buffer.toString().substring(0, Math.min(buffer.length(), sequence.length())));
		}
	}

	private void checkHalfOccurrencePictures(int lastCheck) {
		int minPictureLength;
		for(int i = 1; i <= inputParamsParser.getMaxMotifLength(); i++) {
			minPictureLength = 
				inputParamsParser.getMinTandemRatio() * i;
			// A run of r consecutive matches at distance i is a repeat of length r + i, so ratio *
			// i symbols need ratio * i - i set bits; e.g. ratio 3 and motif 2 need 4.
			searchMotifTandems(i, lastCheck, minPictureLength - i);
		}
	}
	
	protected void searchMotifTandems(int motifLength, int lastOccIndex, 
			int minPictureLength) {
		// create match mask for minimum minPictureLength - motif length occurrences
		long mask = 0xFFFFFFFFFFFFFFFFL >>> (64 - Math.min(minPictureLength, 64));
		int offset = 0;
		// Row motifLength - 1 holds distance motifLength, so motif lengths above 64 index past the
		// 64 rows.
		int start = nextCheckedIndexes[motifLength - 1];
		int endOcc;
		int startOcc;
		// This local count shadows the repeats field, which here only reportTandemRepeat
		// increments.
		int repeats = 0;
		// check motif tandems
		
		while(start <= Math.min(lastOccIndex + minPictureLength, sequence.length() - 1) ||
				repeats > 0) {
			// calculate start offset and address of next pack
			offset = start % (PICTURES_SIZE * 64);
			startOcc = offset / 64;
			offset = offset % 64;
			
			long pack = kDistOccPictures[motifLength - 1][startOcc];
			endOcc = minPictureLength;
			if(offset + minPictureLength <= 64) {
				// cut data to match window size - minPictureLength
				pack = pack >>> (64 - offset - minPictureLength);
				pack &= mask;
			}
			else {
				// cut bit data to processed part
				endOcc = 64 - offset;
				// mask unprocessed data
				pack &= (mask >>> (Math.min(minPictureLength, 64) - endOcc));
			}
			
			int bits = Long.bitCount(pack);
			int trailing = 0;
			
			// all bits set - restore trailing zeros of next pack
			if(bits == endOcc) {
				// endOcc bits set - continue search on curret place
				if(bits == minPictureLength) {
					start += bits;
					repeats += bits;
					continue;
				}
				
				trailing = endOcc;
				// process next trailing zeros
				int nextPack = startOcc;
				while(minPictureLength - endOcc > 0) {
					// get next pack in cyclic array
					nextPack++;
					if(nextPack == PICTURES_SIZE)
						nextPack = 0;
					pack = kDistOccPictures[motifLength - 1][nextPack];
					if(minPictureLength - endOcc <= 64) {
						// ok we can take so much bits from this pack as we want
						pack = pack >>> (64 - (minPictureLength - endOcc));
						int packBits = Long.bitCount(pack);
						bits += packBits;
						if(packBits < minPictureLength - endOcc) {
							// it is sequence end
							pack = pack << (64 - (minPictureLength - endOcc));
							trailing += Long.numberOfLeadingZeros(~pack);
						}
						endOcc += minPictureLength - endOcc;
						break;
					}
					else {
						// get all bits from this pack and process next pack
						int packBits = Long.bitCount(pack);
						bits += packBits;
						endOcc += 64;
						
						if(packBits < 64) {
							trailing += Long.numberOfLeadingZeros(~pack);
							break;
						}
					}
				}
				
				if(bits == minPictureLength) {
					start += bits;
					// multiply occurrences
					repeats += bits;
					continue;
				}
			} // all bits set in subsequent packs
			else {
				// Moves the window to the top, so the count of leading ones is how far the open
				// run continues before its first gap.
				pack <<= (64 - endOcc);
				trailing = Long.numberOfLeadingZeros(~pack);
			}
			
			// is repeat long enough?
			if(repeats > 0) {
				// tandem repeat occurs at:
				offset = start - motifLength - repeats;
				
				repeats += trailing;
				
				if(motifLength >= inputParamsParser.getMinMotifLength())
					reportTandemRepeat(motifLength, offset, repeats, 0);
					
				// disable positions for greater motifs cause these will
				// be tandems with e.g. half number of times
				if(motifLength < (motifLength + repeats) / 2)
					clearMotifMultiplePictures(motifLength, repeats, offset);
			}
			
			// A run of window-length set bits must start after the window's last unset bit, which
			// lies at least (unset count - 1) bits in, so skipping the unset count cannot pass
			// one.
			start += endOcc - bits;
			repeats = 0;
		}
		
		// check if there is not an end of sequence repeat
		if(repeats > 0) {
			// tandem repeat occurs at:
			offset = start - motifLength - repeats;

			if(motifLength >= inputParamsParser.getMinMotifLength())
				reportTandemRepeat(motifLength, offset, repeats, 0);
		}
		
		// set next checked index for current tandem pictures
		nextCheckedIndexes[motifLength - 1] = start;
	}

	/**
	 * Clears occurrences positions for greater motifs s
	 * because these will be tandems with e.g. half number of times
	 * 
	 * @param motifLength - motif length
	 * @param repeats - tandem repeat length
	 * @param start - start offset of tandem repeat
	 */
	protected void clearMotifMultiplePictures(
			int motifLength, int repeats, int start) {
		// position of motif to first multiplied motif
		int offset = (start + 2 * motifLength) % 64;
		int length = repeats - motifLength;
		// One long per pack touched; e.g. offset 60 and length 10 need 2.
		int add = (offset + length) % 64 > 0 ? 1 : 0;
		long[] masks = new long[(offset + length) / 64 + add];
		
		// construct mask array for match positions
		int currentLength = length;
		for(int i = 0; i < masks.length; i++) {
			masks[i] = 0x8000000000000000L;
			// The arithmetic shift spreads the sign bit into a run of ones, and the unsigned shift
			// moves it to offset; e.g. offset 60 and length 10 give 4 ones at the end of the first
			// mask and 6 at the top of the second.
			masks[i] = masks[i] >> (Math.min(64 - offset, currentLength) - 1);
			masks[i] = masks[i] >>> offset;
			currentLength -= 64 - offset;
			offset = 0;
		}
		
		// initial minimal start cell address 
		int startOcc = (start + 2 * motifLength) % (PICTURES_SIZE * 64) / 64;
		
		// iterate from 2nd greater motif multiplication to half of repeats
		for(int j = 2 * motifLength - 1; 
				j < Math.min(PICTURES_SIZE / 2, (motifLength + repeats) / 2); j += motifLength) {
			int nextOcc = startOcc;
			for(int i = 0; i < masks.length; i++) {
				// reset minus bit at calculated position
				kDistOccPictures[j][nextOcc] &= ~masks[i];
				
				nextOcc++;
				if(nextOcc == PICTURES_SIZE)
					nextOcc = 0;
			}
			
			// recalculate mask
			for(int i = 0, shift = motifLength; i < masks.length && shift > 0; i++) {
				int bits = Long.bitCount(masks[i]);
				int trailing = Long.numberOfTrailingZeros(masks[i]);
				masks[i] = bits > shift ? masks[i] >>> (trailing + shift) << trailing : 0;
				shift -= bits;
			}
		}
	}
	
	/**
	 * Notify writer about found repeat and report it as searching result
	 * 
	 * @param motifLength - motif length of repeat 
	 * @param start - repeat start
	 * @param repeats - repeat length
	 * @param mutationsCount - mutations count
	 * 
	 * @return repeat length
	 */
	protected int reportTandemRepeat(int motifLength, int start, int repeats, 
			int mutationsCount) {
		this.repeats++;
		
		if(isWriterEnabled) {
			// With a writer enabled the sequence must be an adi.biopack.data.CharSequence, or the
			// cast throws.
			String motif = new String(
					((adi.biopack.data.CharSequence)sequence).value(), 
					start, motifLength);
			
			// report tandem repeat to writer
			discoveryResultsWriter.writeTandemRepeat(start, motifLength, 
					repeats + motifLength, mutationsCount, motif);
		}
		return repeats;
	}
	
	/**
	 * Counts mononucleotide repets
	 * 
	 * @param lastOccIndex - search occurrences window
	 */
	protected void processMononucleotides(int lastOccIndex) {
		int i = nextCheckedIndexes[0];
		int tandems = 0;
		int pack;
		int packPosition;
		long value;
		int stopper;
		
		while(i < lastOccIndex) {
			// calculate start offset and address of next pack
			pack = i % (PICTURES_SIZE * 64);
			packPosition = pack / 64;
			// Row 0 is distance 1: a run of t set bits is t + 1 equal symbols, starting t + 1
			// before the first unset bit; e.g. AAAA at 5 sets 6..8 and is reported at 9 - 4 = 5.
			value = kDistOccPictures[0][packPosition] << (pack % 64);
			
			// count tandems to end of pack
			stopper = 64 - pack % 64;
			if(i + stopper > lastOccIndex)
				stopper = lastOccIndex - i;
			
			for(int j = 0; j < stopper; j++) {
				counts++;
				if((value & 0x8000000000000000L) != 0) {
					tandems++;
					occs++;
				}
				else {
					// end of tandem series - check if report it
					if(tandems + 1 >= this.inputParamsParser.getMinTandemRatio()) {
						this.repeats++;
						if(this.isWriterEnabled)
							this.discoveryResultsWriter.writeTandemRepeat(
								i + j - 1 * (tandems + 1), 1, 
									tandems + 1, 0, sequence.symbolAt(i + j - 1) + "");
						LOGGER.debug("repeated motif of length 1x" + (tandems + 1) + 
								" at " + (i + j - 1 * (tandems + 1)));
					}
					tandems = 0;
				}
				value = value << 1;
			}
			i += stopper;
		}
		if(tandems + 1 >= this.inputParamsParser.getMinTandemRatio()) {
			this.repeats++;
			if(this.isWriterEnabled)
				this.discoveryResultsWriter.writeTandemRepeat(
					i - 1 * (tandems + 1), 1, tandems + 1, 0, 
						sequence.symbolAt(i - 1) + "");
			LOGGER.debug("repeated motif of length 1x" + (tandems + 1) + 
					" at " + (i - 1 * (tandems + 1)));
		}
		nextCheckedIndexes[0] = i;
	}
	
	/**
	 * Counts dinucleotide repeats
	 * 
	 * @param lastOccIndex - search occurrences window
	 */
	protected void processDinucleotides(int lastOccIndex) {
		
	}

	/**
	 * Searches tandem repeats of each sequence in FASTA file given as first
	 * argument and writes them ordered by start to the file with .out added
	 * 
	 * @param args - FASTA file name and search parameters
	 */
	public static void main(String[] args) {
		// configure logging
		if(new File("log4j.configuration").exists())
			PropertyConfigurator.configure("log4j.configuration");
		else {
			Properties properties = new Properties();
			properties.put("log4j.rootLogger", "OFF");
			PropertyConfigurator.configure(properties);
		}

		ExplorerParamsParser paramsParser = new ExplorerParamsParser();
		try {
			paramsParser.parseArguments(args);
			if(paramsParser.getFileName() == null)
				throw new IllegalArgumentException("Missing file name!");
			File fastaFile = new File(paramsParser.getFileName());
			if(!fastaFile.exists())
				throw new IllegalArgumentException("Fasta file \"" + 
						paramsParser.getFileName() + "\" does not exists!");

			File outputFile = new File(fastaFile.getPath() + ".out");
			ResultsFileWriter resultsFileWriter = new ResultsFileWriter(outputFile);
			int repeats = 0;
			for(ICharSequence sequence : 
					FileManager.loadFastaFileSequences(fastaFile)) {
				// Every sequence writes through the same file writer, under its own name set
				// before its search.
				resultsFileWriter.setSequenceName(sequence.getName());
				repeats += new TandemsExplorer(sequence, 
						new SortedResultsFileWriter(resultsFileWriter), 
						paramsParser).searchTandemRepeats();
			}
			System.out.println("Found " + repeats + " tandem repeats.\n" + 
					"Results saved in the file: " + outputFile.getPath());
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.err.println("\nUsage:\n\tjava -cp bwtrs.jar " + 
					TandemsExplorer.class.getName() + " <fileName> [parameters]\n");
			System.err.println("supported parameters: ");
			System.err.println(paramsParser.printSupportedParameters());
		}
	}
}
