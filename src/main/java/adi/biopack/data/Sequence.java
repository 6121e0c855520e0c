/*
 * Base class holding the name and alphabet shared by the sequence types; subclasses supply the
 * content, length and access.
 */
package adi.biopack.data;

import java.io.Serializable;

public abstract class Sequence implements ISequence, Serializable{

	private final String name;
	private final Alphabet alphabet;
	
	public Sequence(String name, Alphabet alphabet) {
		this.name = name;
		this.alphabet = alphabet;
	}

	/**
	 * {@inheritDoc}
	 */
	public Alphabet getAlphabet() {
		return alphabet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

}
