import java.util.Vector;

/**
 * A Vector that copies its elements into a String array; the cast in toStringArray holds because
 * toArray allocates a String[] for the string type code.
 */
public class TVector extends Vector {
	
	private final int STRING_TYPE = 1;
	
	private Object[] toArray(int type) {
		Object[] array = null;
		int vectorSize = this.size();
		
		switch(type) {
		case STRING_TYPE:
			array = new String[vectorSize];
			break;
		}
		
		for (int i=0; i<vectorSize; i++) {
			array[i]=this.elementAt(i);
		}
		
		return array;
	}
	
	public String[] toStringArray() {
		return (String[]) this.toArray(STRING_TYPE);
	}

}
