package adi.biopack.data;

/**
 * EndlessCharSequence is character sequence extension.
 * Returns 0 for positions beyond the end of the wrapped sequence.
 */
public class EndlessCharSequence extends Sequence implements ICharSequence{

	private final ICharSequence sequence;
	
	public EndlessCharSequence(ICharSequence sequence){
		super(sequence.getName(), sequence.getAlphabet());
		this.sequence = sequence;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public char symbolAt(int index) {
		if(index < length()){
			return sequence.symbolAt(index);
		}
		else{
			return '\u0000';
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ICharIterator iterator() {
		return sequence.iterator();
	}

	public int length() {
		return sequence.length(); 
	}

	@Override
	public String toPrint() {
		return sequence.toPrint();
	}
	
	@Override
	public byte[] toBytes(){
		return sequence.toBytes();
	}
	
	
}
