// Stands in for the asset server's key of a user's database connection.
package psdi.security;

public class ConnectionKey
{
	private UserInfo userInfo;

	public ConnectionKey(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}
}
