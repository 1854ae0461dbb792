package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.TeraResultSetMetaData;

import java.util.ArrayList;

/**
 * The result set meta data of each statement of a prepared request, in statement order.
 * getNextMetaData walks the list once per execution; resetIndex rewinds it. For a batch the
 * request repeats the prepared statements, so the walk wraps around to the start.
 */
public class MetaDataList
{
    private ArrayList m_listMetaData = new ArrayList();
    private int m_nIndex = 0;
    private boolean m_bBatchStatement = false;

    public void addMetaData(TeraResultSetMetaData md)
    {
        m_listMetaData.add(md);
    }

    public TeraResultSetMetaData getFirstMetaData()
    {
        return m_listMetaData.isEmpty() ? null : (TeraResultSetMetaData) m_listMetaData.get(0);
    }

    public TeraResultSetMetaData getNextMetaData()
    {
        if (m_listMetaData.isEmpty())
        {
            return null;
        }
        if (m_nIndex >= m_listMetaData.size())
        {
            if (!m_bBatchStatement)
            {
                return null;
            }
            m_nIndex = 0;
        }
        return (TeraResultSetMetaData) m_listMetaData.get(m_nIndex++);
    }

    public void resetIndex()
    {
        m_nIndex = 0;
    }

    public int size()
    {
        return m_listMetaData.size();
    }

    public void setBatchStatement(boolean bBatchStatement)
    {
        m_bBatchStatement = bBatchStatement;
    }
}
