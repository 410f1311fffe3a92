// Stands in for the asset server's GL account format: an organization's segments (GLCONFIGURE) and an account's values.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class GLFormat
{
	private static final char PLACEHOLDER = '?';

	private List<String> names = new ArrayList<>();
	private List<Integer> lengths = new ArrayList<>();
	private List<Character> delimiters = new ArrayList<>();
	private String[] segments;

	public GLFormat(String[] segments, String orgId) throws MXException, RemoteException
	{
		load(orgId);
		this.segments = new String[names.size()];
		for (int i = 0; i < this.segments.length; i++)
			this.segments[i] = i < segments.length && segments[i] != null ? segments[i] : "";
	}

	public GLFormat(String[] segments) throws MXException
	{
		this.segments = segments.clone();
	}

	// Splits an account at the organization's delimiters; a segment of placeholders is empty.
	public GLFormat(String glAccount, String orgId) throws MXException, RemoteException
	{
		load(orgId);
		segments = new String[names.size()];
		int pos = 0;
		String gl = glAccount == null ? "" : glAccount;
		for (int i = 0; i < segments.length; i++)
		{
			int end = i < segments.length - 1 ? gl.indexOf(delimiters.get(i), pos) : gl.length();
			if (end < 0)
				end = gl.length();
			String seg = pos < gl.length() ? gl.substring(pos, end) : "";
			segments[i] = seg.replace(String.valueOf(PLACEHOLDER), "").length() == 0 ? "" : seg;
			pos = end + 1;
		}
	}

	private void load(String orgId) throws MXException, RemoteException
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement("select compname, glcomplength, delimiter from glconfigure where orgid = ? order by glorder"))
		{
			ps.setString(1, orgId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					names.add(rs.getString(1));
					lengths.add(rs.getInt(2));
					String d = rs.getString(3);
					delimiters.add(d == null || d.length() == 0 ? '-' : d.charAt(0));
				}
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { e.getMessage() }, e);
		}
	}

	public String[] getSegments()
	{
		return segments.clone();
	}

	public int getSegmentCount()
	{
		return names.size();
	}

	public String getSegmentName(int segment)
	{
		return names.get(segment);
	}

	public int getSegmentLength(int segment)
	{
		return lengths.get(segment);
	}

	public char getScreenDelimiter(int segment)
	{
		return delimiters.get(segment);
	}

	public String segmentPlaceHolder(int segment)
	{
		return String.valueOf(PLACEHOLDER).repeat(lengths.get(segment));
	}

	// The whole account in placeholders, e.g. "????-???".
	public String getPlaceHolder()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
			sb.append(i > 0 ? String.valueOf(delimiters.get(i - 1)) : "").append(segmentPlaceHolder(i));
		return sb.toString();
	}

	// The account as stored: the segments joined by their delimiters, an empty one as placeholders.
	public String toStorageString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
		{
			String seg = segments[i] == null || segments[i].length() == 0 ? segmentPlaceHolder(i) : segments[i];
			sb.append(i > 0 ? String.valueOf(delimiters.get(i - 1)) : "").append(seg);
		}
		return sb.toString();
	}
}
