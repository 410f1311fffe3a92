// Stand-in for the asset server's key of two upper-case names.
package psdi.util;

import java.util.Objects;

public class DoubleUcaseKey implements Comparable<DoubleUcaseKey> {
	private final String first;
	private final String second;

	public DoubleUcaseKey(String first, String second) {
		this.first = first.toUpperCase();
		this.second = second.toUpperCase();
	}

	public int compareTo(DoubleUcaseKey other) {
		int c = first.compareTo(other.first);
		return c != 0 ? c : second.compareTo(other.second);
	}

	public boolean equals(Object o) {
		return o instanceof DoubleUcaseKey && compareTo((DoubleUcaseKey) o) == 0;
	}

	public int hashCode() {
		return Objects.hash(first, second);
	}

	public String toString() {
		return first + "." + second;
	}
}
