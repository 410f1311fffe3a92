// Stands in for the asset server's JSON object: a map that writes itself as JSON.
package com.ibm.json.java;

import java.util.HashMap;
import java.util.Map;

public class JSONObject extends HashMap<String, Object>
{
	public String serialize()
	{
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : entrySet())
		{
			if (sb.length() > 1)
				sb.append(',');
			JSONArray.write(sb, e.getKey());
			sb.append(':');
			JSONArray.write(sb, e.getValue());
		}
		return sb.append('}').toString();
	}

	public String toString()
	{
		return serialize();
	}
}
