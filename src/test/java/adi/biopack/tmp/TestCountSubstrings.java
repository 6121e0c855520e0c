/*
 * Generates a random sequence over A, C, G and T, slides a five-symbol window over it and counts
 * how often each window string occurs. It then logs each count, the number of distinct windows and
 * their mean count. Log4j is configured in setUp before the test body runs.
 */
package adi.biopack.tmp;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.SequenceFactory;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestCountSubstrings extends TestCase {
     protected static Logger LOGGER = Logger.getLogger(TestCountSubstrings.class);   

	/**
	 * {@inheritDoc}
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The path is resolved against the working directory the tests run from.
		PropertyConfigurator.configure("log4j.configuration");
	}

	public void testCountSubstrings() {
		Symbol[] symbols = { Symbol.A, Symbol.C, Symbol.G, Symbol.T };
		Alphabet alphabet = new Alphabet(symbols);
		ICharSequence charSequence = SequenceFactory.generateRandomSequence(
				"test", alphabet, 100000);
		LOGGER.info(charSequence.length());
		int windowSize = 5;
		HashMap<String, Integer> counterMap = new HashMap<String, Integer>();
		StringBuffer sb = new StringBuffer();
		ICharIterator iter = charSequence.iterator();
		// slide a window of windowSize symbols over the sequence and count each substring
		while (iter.hasNext()) {
			char next = iter.next();
			sb.append(next);
			// Dropping the oldest symbol keeps at most five symbols, so each step shifts the
			// window by one.
			if (sb.length() > windowSize) {
				sb.deleteCharAt(0);
			}
			// The first four symbols only fill the buffer, so an n-symbol sequence yields n-4
			// windows.
			if (sb.length() != windowSize) {
				continue;
			}
			String seq = sb.toString();
			if (counterMap.containsKey(seq)) {
				Integer count = counterMap.get(seq);
				count = count.intValue() + 1;
				counterMap.put(seq, count);
			} else {
				counterMap.put(seq, 1);
			}
		}
		int sum = 0;
		Collection<Integer> values = counterMap.values();
		for (Integer value : values) {
			LOGGER.info("count "+value);
			sum = sum + value;
		}
		BigDecimal n1 = new BigDecimal(sum);
		BigDecimal n2  = new BigDecimal(counterMap.size());
		// For example, 99996 windows spread over all 1024 possible strings gives 97.65; an empty
		// map would make this divide by zero.
		BigDecimal avg = n1.divide(n2, 2, BigDecimal.ROUND_HALF_UP);
		LOGGER.info("size "+counterMap.size());
		LOGGER.info("avg "+avg.toString());
	}
}
