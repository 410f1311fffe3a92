// Stands in for the asset server's set of flag bits.
package psdi.util;

public class BitFlag
{
	private long flags;

	public void setFlag(long flag, boolean state)
	{
		flags = state ? (flags | flag) : (flags & ~flag);
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) == flag;
	}
}
