package adi.biopack.data;

public abstract class Sequence implements ISequence{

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
