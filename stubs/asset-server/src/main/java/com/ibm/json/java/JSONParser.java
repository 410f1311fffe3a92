// Stands in for the JSON library's parser: JSON text into JSONObject, JSONArray, String, Long, Double, Boolean or null.
package com.ibm.json.java;

class JSONParser
{
	private String s;
	private int i;

	JSONParser(String s)
	{
		this.s = s;
	}

	@SuppressWarnings("unchecked")
	Object parseValue()
	{
		skip();
		char c = s.charAt(i);
		if (c == '{')
		{
			JSONObject o = new JSONObject();
			i++;
			skip();
			if (s.charAt(i) == '}')
			{
				i++;
				return o;
			}
			while (true)
			{
				skip();
				String name = (String) parseValue();
				skip();
				expect(':');
				o.put(name, parseValue());
				skip();
				if (s.charAt(i++) == '}')
					return o;
			}
		}
		if (c == '[')
		{
			JSONArray a = new JSONArray();
			i++;
			skip();
			if (s.charAt(i) == ']')
			{
				i++;
				return a;
			}
			while (true)
			{
				a.add(parseValue());
				skip();
				if (s.charAt(i++) == ']')
					return a;
			}
		}
		if (c == '"')
			return parseString();
		if (s.startsWith("true", i))
		{
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i))
		{
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i))
		{
			i += 4;
			return null;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String num = s.substring(start, i);
		if (num.isEmpty())
			throw new IllegalArgumentException("Bad JSON at " + start);
		return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
	}

	private String parseString()
	{
		StringBuilder sb = new StringBuilder();
		i++;
		while (true)
		{
			char c = s.charAt(i++);
			if (c == '"')
				return sb.toString();
			if (c == '\\')
			{
				char e = s.charAt(i++);
				switch (e)
				{
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
				}
			}
			else
			{
				sb.append(c);
			}
		}
	}

	private void skip()
	{
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private void expect(char c)
	{
		if (s.charAt(i++) != c)
			throw new IllegalArgumentException("Expected " + c + " at " + (i - 1));
	}
}
