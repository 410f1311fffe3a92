// Stands in for the asset server's JSON array: a list that writes itself as JSON.
package com.ibm.json.java;

import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "serial" })
public class JSONArray extends ArrayList
{
	// Returns any parsed JSON value as Object. JSON4J's JSONArray.parse returns a JSONArray and
	// throws IOException.
	public static Object parse(String json)
	{
		return new JSONParser(json).parseValue();
	}

	public String serialize()
	{
		StringBuilder sb = new StringBuilder("[");
		for (Object o : this)
		{
			if (sb.length() > 1)
				sb.append(',');
			write(sb, o);
		}
		return sb.append(']').toString();
	}

	public String toString()
	{
		return serialize();
	}

	static void write(StringBuilder sb, Object o)
	{
		if (o == null)
			sb.append("null");
		else if (o instanceof JSONObject)
			sb.append(((JSONObject) o).serialize());
		else if (o instanceof JSONArray)
			sb.append(((JSONArray) o).serialize());
		else if (o instanceof Number || o instanceof Boolean)
			sb.append(o);
		else
		{
			sb.append('"');
			for (char c : o.toString().toCharArray())
			{
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}
}
