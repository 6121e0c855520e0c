/*
 * Declares an empty class whose only member is a public no-argument constructor.
 */
package adi.biopack.util.bio;

public class BlastSearch {

	public BlastSearch() {
	}

}
