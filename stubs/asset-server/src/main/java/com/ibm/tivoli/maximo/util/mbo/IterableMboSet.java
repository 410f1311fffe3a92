// Stands in for the asset server's for-each adapter over a record set.
package com.ibm.tivoli.maximo.util.mbo;

import java.util.Iterator;
import java.util.NoSuchElementException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

public class IterableMboSet implements Iterable<MboRemote>
{
    private final MboSetRemote set;

    public IterableMboSet(MboSetRemote set)
    {
        this.set = set;
    }

    public Iterator<MboRemote> iterator()
    {
        return new Iterator<MboRemote>()
        {
            private int index = 0;

            public boolean hasNext()
            {
                return get(index) != null;
            }

            public MboRemote next()
            {
                MboRemote mbo = get(index++);
                if (mbo == null)
                    throw new NoSuchElementException();
                return mbo;
            }
        };
    }

    private MboRemote get(int index)
    {
        try
        {
            return set.getMbo(index);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
