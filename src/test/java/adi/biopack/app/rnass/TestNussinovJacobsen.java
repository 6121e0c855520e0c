/*
 * Builds NussinovJacobsen for "GGGAAAUCC" and calls showRNAFolding after setUp configures log4j.
 * With no assertion, it passes unless construction or that call throws.
 */
package adi.biopack.app.rnass;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestNussinovJacobsen extends TestCase {
	protected static Logger LOGGER = Logger.getLogger(TestNussinovJacobsen.class);

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		PropertyConfigurator.configure("log4j.configuration");
	}

	/**
	 * Test simple structure
	 */
	public void testSimple() {
		NussinovJacobsen t = new NussinovJacobsen("GGGAAAUCC");
		t.showRNAFolding();
	}
}
