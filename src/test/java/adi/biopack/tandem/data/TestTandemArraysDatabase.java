package adi.biopack.tandem.data;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.db.DBLink;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Unit test for TandemArraysDatabase class: needs the database of DBLink's settings (.ci/run starts one).
 */
public class TestTandemArraysDatabase extends TestCase {

    /**
     * A GenBank sequence goes to gb_seqs/gb_tandems, any other to seqs/tandems, under the id its table's sequence gives.
     */
    public void testAddSequenceTandemArrays() throws Exception {
        // "test" is stored as the note of each sequence row, as the expected GenBank row shows.
        TandemArraysDatabase database = new TandemArraysDatabase("test");
        // From a GenBank header, seqno takes the gi number and accno the ref accession.
        FastaSequence genBank = new FastaSequence(">gi|568815597|ref|NC_000001.11| chromosome 1");
        TandemArray tandemArray = new TandemArray(3, 10, 2, "AC");
        tandemArray.setRightOverlap(true);
        // The count returned is the number of tandem arrays stored.
        assertEquals(1, database.addSequenceTandemArrays(genBank, Arrays.asList(tandemArray)));
        FastaSequence other = new FastaSequence(">chr2");
        // A header of no known kind is stored whole as both seqno and accno.
        assertEquals(1, database.addSequenceTandemArrays(other, Arrays.asList(new TandemArray(0, 8, 3, "GGT"))));

        DBLink link = new DBLink();
        try (Connection connection = DriverManager.getConnection(link.getURL(), link.getUser(), link.getPassword())) {
            // Reading last_value of the id sequence checks that the sequence was given the id just
            // drawn, which holds only while nothing else inserts into gb_seqs.
            ResultSet rows = connection.createStatement().executeQuery("SELECT s.seqno, s.accno, s.note, t.trstart, t.trend, "
                    + "t.trlength, t.mlength, t.motif, t.leftoverlap, t.rightoverlap, gb_seqs_seqid.last_value "
                    + "FROM gb_seqs_seqid, gb_seqs s JOIN gb_tandems t USING (seqid) WHERE seqid = " + genBank.getSequenceID());
            assertTrue(rows.next());
            // Start 3 to end 10 gives length 8; the right overlap set above is stored as 1 and the
            // unset left one as 0.
            assertEquals("568815597;NC_000001.11;test;3;10;8;2;AC;0;1;" + genBank.getSequenceID(), row(rows, 11));
            rows = connection.createStatement().executeQuery("SELECT s.seqno, s.accno, t.trlength, t.motif, "
                    + "seqs_seqid.last_value FROM seqs_seqid, seqs s JOIN tandems t USING (seqid) WHERE seqid = " + other.getSequenceID());
            assertTrue(rows.next());
            // Start 0 to end 8 gives length 9.
            assertEquals(">chr2;>chr2;9;GGT;" + other.getSequenceID(), row(rows, 5));
        }
    }

    /**
     * Tandem arrays the schema refuses (their sequence id is in no row of seqs) fail, and the next ones are stored
     * (the failed transaction was left open on the shared connection, so every later insert failed too)
     */
    public void testInsertAfterRefusedInsert() {
        TandemArraysDatabase database = new TandemArraysDatabase("test");
        FastaSequence unknown = new FastaSequence(">chr3");
        unknown.setSequenceID(-1);
        try {
            database.addSequenceTandemArrays(unknown, Arrays.asList(new TandemArray(0, 8, 3, "GGT")));
            fail("tandem arrays of a sequence not in seqs were stored");
        } catch (RuntimeException e) {
            // the foreign key refuses them
        }
        // Uses the same database object as the refused insert, so it only succeeds if the failed
        // transaction was ended.
        assertEquals(1, database.addSequenceTandemArrays(new FastaSequence(">chr4"), Arrays.asList(new TandemArray(0, 8, 3, "GGT"))));
    }

    /**
     * JDBC columns are 1-based; values of columns 1 to columns are joined with ';'.
     */
    private static String row(ResultSet rows, int columns) throws Exception {
        StringBuilder row = new StringBuilder(rows.getString(1));
        for (int i = 2; i <= columns; i++) {
            row.append(';').append(rows.getString(i));
        }
        return row.toString();
    }
}
