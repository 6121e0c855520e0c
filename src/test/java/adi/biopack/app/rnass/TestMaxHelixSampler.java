package adi.biopack.app.rnass;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestMaxHelixSampler extends TestCase {
	protected static Logger LOGGER = Logger.getLogger(TestMaxHelixSampler.class);

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		PropertyConfigurator.configure("log4j.configuration");
	}

	/**
	 * Test simple structure
	 */
	public void testSimple() {
		MaxHelixSampler maxHelixSampler = new MaxHelixSampler();
		int[] helixEdgeCountTable = new int[] {0, 99, 2, 3, 4, 5, 6, 7, 8, 9, 99, 11, 12, 13, 14, 15, 16, 17, 18, 99, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
		maxHelixSampler.calculateMaxHelixTable(helixEdgeCountTable);
		LOGGER.info("done");
	}
}
