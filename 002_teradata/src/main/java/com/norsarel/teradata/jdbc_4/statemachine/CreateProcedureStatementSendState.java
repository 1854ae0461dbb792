/*
 * Sends a create or replace procedure request, splitting long text over several requests. The
 * first action() converts the query to bytes and picks between normal and alt-header parcels from
 * the estimated buffer size. Each pass adds a MultiTSR parcel with a rising sequence number and
 * the isLast flag, plus one text segment. Only the first pass adds the Options and SPOptions
 * parcels. After sending, it returns a StatementReceiveState and, while segments remain, registers
 * itself with the controller as the return state.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.CreateProcedureStatement;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.MultiTSRParcel;
import com.norsarel.teradata.jdbc_4.parcel.MultiTSRParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.OptionsParcel;
import com.norsarel.teradata.jdbc_4.parcel.SPOptionsParcel;
import com.norsarel.teradata.jdbc_4.parcel.SPOptionsParcelAltHeader;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * This State is used for the creation of a Create or Replace Procedure Statement. Since these
 * statements can get long, alt header is used when needed. If necessary the text is chunked into
 * pieces and sent across in several requests.
 */
public class CreateProcedureStatementSendState extends StatementSendState
{
    /**
     * True until initSPOptions runs, so text conversion and the Options and SPOptions parcels
     * happen only on the first request.
     */
    private boolean firstPass;
    /**
     * Set once the remaining text fits in one segment; copied into each MultiTSR parcel and
     * decides whether this state is registered for another round.
     */
    private boolean isLast;
    int MaxSegmentSize = 0;
    int MaximumNumberOfSegments = 0;
    /**
     * Post-incremented per request, numbering the MultiTSR parcels 1, 2, 3 and so on.
     */
    short sequenceNumber = 1;
    private byte[] text;
    protected final static int MAX_APH_SEG_SIZE = 999500;

    /**
     * Byte offset in text where the next alt-header segment starts.
     */
    protected int srcPosition = 0;

    public CreateProcedureStatementSendState(StatementController control)
    {
        super(control);
        firstPass = true;
        isLast = false;
        MaxSegmentSize = control.getSession().getMaximumSegmentSize();
        MaximumNumberOfSegments = control.getSession().getMaximumNumberOfSegments();
    }

    public TDParcelState action() throws JDBCException
    {

        String charset = getController().getSession().getCharSet();

        if (firstPass)
        {
            text = convertQueryToBytes(getController().getQuery(), charset);
            altHeaderRequired();

        }
        String sql = getQuery();// get the next segment of the query here.
        initPacket();
        initMultiTSR(charset);
        if (firstPass)
            initOptions(charset, getController().getMode(), getController().getLobSelect());
        initIndic(charset, sql);
        if (firstPass)
            initSPOptions(charset);

        initRsp(charset);
        if (!firstPass)
        {
            // Later passes call initResults on the statement again before sending the next
            // segment.
            getController().getStatement().initResults();
        }
        sendPacket();

        return returnToController(); // handles max segments
    }

    private String getQuery() throws JDBCException
    {
        String query = null;
        String text = null;
        if (isAltHeader())
        {
            query = getController().getQuery();
            // With alt header the pieces are counted in bytes; for example, 2,500,000 bytes are
            // sent as 999,500 from offset 0, 999,500 from offset 999,500, then the last 501,000.
            if (this.text.length - srcPosition <= MAX_APH_SEG_SIZE)
            {
                isLast = true;
            }
        }
        else
        {
            text = getController().getQuery();
            int stringLength = text.length();
            if (MaxSegmentSize == 0)
            {
                // A zero segment size cannot split anything, so the request fails with TJ307.
                throw ErrorFactory.makeDriverJDBCException("TJ307", getController().getSession().getTeradataDatabaseVersion());
            }
            if (stringLength > (MaxSegmentSize * MaximumNumberOfSegments))
            {
                // This check counts characters, not bytes; for example, a segment size of 32000
                // with 4 segments rejects any text longer than 128000.
                throw ErrorFactory.makeDriverJDBCException("TJ308", stringLength, MaxSegmentSize * MaximumNumberOfSegments);
            }
            if (stringLength > MaxSegmentSize)
            {
                query = text.substring(0, (MaxSegmentSize));

                // The rest is written back as the controller query, so the next pass takes the
                // following piece: 70000 characters become 32000, 32000, then a last piece of
                // 6000.
                getController().setQuery(text.substring(MaxSegmentSize));
            }
            else
            {
                isLast = true;
                query = text.substring(0, stringLength);
            }

        }
        return query;
    }

    private void initMultiTSR(String charset) throws JDBCException
    {
        MultiTSRParcel tsr = null;
        if (isAltHeader())
        {
            tsr = new MultiTSRParcelAltHeader(charset, log);
        }
        else
        {
            tsr = new MultiTSRParcel(charset, log);
        }
        tsr.setSequenceNumber(sequenceNumber++);
        tsr.setIsLast(isLast);
        getPacket().addParcel(tsr);
    }

    /**
     * set correct command parcel allows for possibility of alt header
     * 
     * @param charset the session character set
     * @param text the request text segment used without alt header
     * @throws JDBCException
     */
    protected void initIndic(String charset, String text) throws JDBCException
    {
        IndicRequestParcel irp = null;
        if (isAltHeader())
        {
            irp = new IndicRequestParcelAltHeader(charset, log);
            if (isLast)
            {
                // The last segment takes all remaining bytes from srcPosition to the end.
                irp.setRequestText(this.text, srcPosition, this.text.length - srcPosition);
            }
            else
            {
                irp.setRequestText(this.text, srcPosition, MAX_APH_SEG_SIZE);
                srcPosition += MAX_APH_SEG_SIZE;
            }
        }
        else
        {
            irp = new IndicRequestParcel(charset, log);
            irp.setRequestText(text);
        }

        getPacket().addParcel(irp);
    }

    protected void initSPOptions(String tempCharset) throws JDBCException
    {
        SPOptionsParcel spop = null;
        if (isAltHeader())
        {
            spop = new SPOptionsParcelAltHeader(tempCharset, log);
        }
        else
        {
            spop = new SPOptionsParcel(tempCharset, log);
        }
        CreateProcedureStatement cps = (CreateProcedureStatement) getController().getStatement();
        spop.setSPPrintOption(cps.getSPPrintOption());
        spop.setSPLOption(cps.getSPLOption());

        getPacket().addParcel(spop);
        firstPass = false;
    }

    protected TDParcelState returnToController()
    {
        StatementReceiveState psrs;
        psrs = new StatementReceiveState(getController());
        // While segments remain, this same instance, with its offset and sequence number, is
        // stored as the controller's historical return state; after the last one the entry is
        // cleared.
        if (isLast)
        {
            ((StatementController) controller).setHistoricalReturnState(null);

        }
        else
        {
            ((StatementController) controller).setHistoricalReturnState(this);
        }
        return (TDParcelState) psrs;
    }

    protected void altHeaderRequired() // sets bufferSize and altHeader
    {
        // Runs only on the first pass, using the full byte length of the text, so the choice stays
        // fixed for all segments. For example, 70000 text bytes give 70075 plus the options
        // length, which is over 65104, so alt header is used when the session supports it.
        bufferSize = 59 + 6 + 6 + OptionsParcel.standardOptionsParcelLength(controller.getSession()) + 4 + text.length;
        if (bufferSize > 65104 && ((StatementController) controller).getSession().isAphSupported())
        {
            altHeader = true;
            bufferSize += 20;
        }
        log.debug("USING ALTHEADER : " + altHeader);
        log.debug("Buffer size needed is: " + bufferSize);
   }

}
