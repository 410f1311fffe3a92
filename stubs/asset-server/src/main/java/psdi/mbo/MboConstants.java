// Stands in for the asset server's flag and access-modifier numbers.
package psdi.mbo;

public interface MboConstants
{
	public static final long NOVALIDATION = 1L;
	public static final long NOACCESSCHECK = 2L;
	public static final long NOACTION = 8L;
	public static final long NOVALIDATION_AND_NOACTION = 9L;

	public static final long NOADD = 1L;
	public static final long NOUPDATE = 2L;
	public static final long NODELETE = 4L;
	public static final long NOSAVE = 8L;
	public static final long READONLY = 7L;
	public static final long REQUIRED = 128L;
}
