/*
 * Runs Nussinov on "GGGAAAUCC" through execute, getResult and getMatrix, and logs the result.
 * Nothing is asserted, so the test fails only if one of these calls throws.
 */
package adi.biopack.app.rnass;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestNussinov extends TestCase {
	protected static Logger LOGGER = Logger.getLogger(TestNussinov.class);

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		PropertyConfigurator.configure("log4j.configuration");
	}

	/**
	 * Test simple structure
	 */
	public void testSimple() {
		Nussinov nussinov = new Nussinov("GGGAAAUCC");
		nussinov.execute();
		String result = nussinov.getResult();
		nussinov.getMatrix();
		
		LOGGER.info(result);
	}
}
