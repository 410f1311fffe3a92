// Stands in for the asset server's cached settings of one application (a MAXAPPS row).
package psdi.app.signature;

public class MaxAppsInfo
{
	private String appType;
	private boolean lockEnabled;

	public MaxAppsInfo(String appType, boolean lockEnabled)
	{
		this.appType = appType;
		this.lockEnabled = lockEnabled;
	}

	public String getAppType()
	{
		return appType;
	}

	public boolean isLockEnabled()
	{
		return lockEnabled;
	}
}
