package adi.biopack.data;

public interface IBitIterator {

	public abstract boolean hasNext();

	/**
	 * @return bit as boolean. If return true, bit is set otherwise bit is not set
	 */
	public abstract boolean next();

}
