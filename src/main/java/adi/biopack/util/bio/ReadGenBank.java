/*
 * Holds a class logger and the pieces of an NCBI E-utilities efetch query for nuccore records
 * returned as FASTA.
 */
package adi.biopack.util.bio;

import org.apache.log4j.Logger;

public class ReadGenBank {
	private static Logger LOGGER = Logger.getLogger(ReadGenBank.class);
	/**
	 * Ends with the query mark, so parameters can follow directly.
	 */
	private static final String BASE_URL = "http://eutils.ncbi.nlm.nih.gov/entrez/eutils/efetch.fcgi?";
	private static final String DB_PARAM = "db=nuccore";
	private static final String ID_PARAM = "id=";
	private static final String TYPE_PARAM = "rettype=fasta";
	private static final String SEPARATOR = "&";
}
