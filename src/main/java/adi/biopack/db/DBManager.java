/*
 * Stores FASTA sequences and their tandem repeat arrays in database tables through one static
 * connection that both insert methods share. Each insert turns auto-commit off, runs its statement
 * and commits; on an SQLException, rollback undoes the transaction and the error leaves as an
 * unchecked RuntimeException. GenBank sequences go to tables prefixed "gb_". insertFastaSequence
 * returns the seqid the database generates, and insertTandemRepeats writes every array under
 * fastaSequence.getSequenceID().
 */
package adi.biopack.db;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class DBManager {
	
	/**
	 * Opened lazily by getConnection and reused; rollback relies on this field holding the
	 * connection the failing insert used.
	 */
	private static Connection connection = null;
	
	private static final DBLink DB_LINK = new DBLink();
	
	static {
		try {
			// The driver class must load before DriverManager can open the connection; if it
			// cannot, the process exits with status -1.
			Class.forName(DB_LINK.getDriver());
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Opens a new connection when none exists yet or the previous one was closed; a connection
	 * failure becomes a RuntimeException.
	 */
	private static Connection getConnection() {
		try {
			if(connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection(DB_LINK.getURL(), DB_LINK.getUser(), DB_LINK.getPassword());
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return connection;
	}
	
	public static void insertTandemRepeats(FastaSequence fastaSequence, Collection<TandemArray> tandemArrays) {
		PreparedStatement statement = null;
		try {
			Connection connection = getConnection();
			// With auto-commit off the batch is one transaction: all rows commit together, or
			// rollback drops them all.
			connection.setAutoCommit(false);
			
			String dbPrefix = "";
			if(fastaSequence.isGenBank()) {
				//gb_seqs
				dbPrefix = "gb_";
			}
			
			StringBuilder sqlStatement = new StringBuilder();
			sqlStatement.append("INSERT INTO ").append(dbPrefix).append("tandems" + 
					"(seqid, trstart, trend, " +
					"trlength, mlength, motif, leftoverlap, rightoverlap) "+
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			statement = connection.prepareStatement(sqlStatement.toString());
			// The seqid parameter is set once; JDBC keeps parameter values across addBatch calls,
			// so each row only rebinds parameters 2 to 8.
			statement.setInt(1, fastaSequence.getSequenceID());

			Iterator<TandemArray> iterator = tandemArrays.iterator();
			while(iterator.hasNext()) {
				TandemArray tandemArray = iterator.next();
				int i = 2;
				statement.setInt(i++, tandemArray.getStartPos());
				statement.setInt(i++, tandemArray.getEndPos());
				statement.setInt(i++, tandemArray.getTotalLength());
				statement.setInt(i++, tandemArray.getMotif().length());
				statement.setString(i++, tandemArray.getMotif());
				// Overlap flags are stored as the integers 1 and 0.
				statement.setInt(i++, tandemArray.isLeftOverlap()?1:0);
				statement.setInt(i++, tandemArray.isRightOverlap()?1:0);
				statement.addBatch();
			}
			statement.executeBatch();

			statement.close();					
			connection.commit();
		} catch (SQLException e) {
			throw rollback(statement, e);
		}		
	}
	
	public static int insertFastaSequence(FastaSequence fastaSequence, String annotation) {
		int sequenceID = -1;
		PreparedStatement statement = null;
		try {
			Connection connection = getConnection();
			connection.setAutoCommit(false);
			
			String dbPrefix = "";
			if(fastaSequence.isGenBank()) {
				dbPrefix = "gb_";
			}
			
			
			String[] generatedColumns = { "seqid" };
			StringBuilder sqlStatement = new StringBuilder();
			sqlStatement.append("INSERT INTO ").append(dbPrefix).append("seqs" + 
					"(seqid, seqno, accno, note) " +
			"VALUES (nextval('").append(dbPrefix).append("seqs_seqid'), ?, ?, ?)");
			statement = connection.prepareStatement(sqlStatement.toString(), generatedColumns);
			int i=1;
			statement.setString(i++, fastaSequence.getGiNumber());
			statement.setString(i++, fastaSequence.getAccession());
			statement.setString(i++, annotation);

			statement.executeUpdate();
			ResultSet resultSet = statement.getGeneratedKeys();
			// The single inserted row yields one generated key row, read as the new seqid.
			resultSet.next();
			sequenceID = resultSet.getInt(1);		
			resultSet.close();

			statement.close();					
			connection.commit();
			return sequenceID;
		} catch (SQLException e) {
			throw rollback(statement, e);
		}		
	}
	
	/**
	 * Ends the failed transaction, else the shared connection refuses every later statement.
	 * 
	 * @return the exception to throw for the failure
	 */
	private static RuntimeException rollback(PreparedStatement statement, SQLException e) {
		try {
			connection.rollback();
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException rollbackError) {
			// A failure while rolling back or closing rides along as a suppressed exception, so
			// the original error stays the cause.
			e.addSuppressed(rollbackError);
		}
		return new RuntimeException(e);
	}
}
