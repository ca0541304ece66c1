// Stand-in for Google Play services' AbstractDataBuffer (outside SDK): a list of entries, no
// longer readable once closed.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T>
{
	private final List<T> m_Entries;

	protected AbstractDataBuffer(List<T> entries)
	{
		m_Entries = new ArrayList<>(entries);
	}

	public int getCount()
	{
		return m_Entries.size();
	}

	public T get(int position)
	{
		return m_Entries.get(position);
	}

	public void close()
	{
		m_Entries.clear();
	}

	@Override
	public Iterator<T> iterator()
	{
		return m_Entries.iterator();
	}
}
