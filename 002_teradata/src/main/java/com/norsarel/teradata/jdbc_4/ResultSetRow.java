package com.norsarel.teradata.jdbc_4;

import java.util.ArrayList;

/**
 * One row of a result set: the column values in column order. Index 0 holds column 1.
 */
public class ResultSetRow
{
    private ArrayList m_listValues = new ArrayList();

    public void addValue(Object value)
    {
        m_listValues.add(value);
    }

    public Object getValue(int nIndex)
    {
        return m_listValues.get(nIndex);
    }

    public void setValue(int nIndex, Object value)
    {
        m_listValues.set(nIndex, value);
    }

    public int size()
    {
        return m_listValues.size();
    }
}
