// Stands in for the asset server's copy of one value that is handed to a client.
package psdi.mbo;

public class MboValueData
{
	private String name;
	private String data;
	private boolean readOnly;

	/**
	 * Copies only the name, text and read-only state; the asset server's copy also carries the
	 * required flag.
	 */
	public MboValueData(MboValue mv)
	{
		name = mv.getName();
		data = mv.getString();
		readOnly = mv.isReadOnly();
	}

	public String getName()
	{
		return name;
	}

	public String getData()
	{
		return data;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}
}
