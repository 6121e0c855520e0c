-- Tables of the tandem arrays database (PostgreSQL), as DBManager fills them.
-- The gb_ tables hold GenBank sequences (header ">gi|number|ref|accession|") and their tandem arrays, the others
-- those of any other sequence; each sequence gets its seqid from its table's sequence (seqs_seqid, gb_seqs_seqid).

CREATE SEQUENCE seqs_seqid;
CREATE SEQUENCE gb_seqs_seqid;

CREATE TABLE seqs (
	seqid integer PRIMARY KEY,
	seqno text,
	accno text,
	note text
);

CREATE TABLE tandems (
	seqid integer REFERENCES seqs,
	trstart integer,
	trend integer,
	trlength integer,
	mlength integer,
	motif text,
	leftoverlap integer,
	rightoverlap integer
);

CREATE TABLE gb_seqs (LIKE seqs INCLUDING ALL);

CREATE TABLE gb_tandems (LIKE tandems, FOREIGN KEY (seqid) REFERENCES gb_seqs);
