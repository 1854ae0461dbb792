package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ifsupport.ClientObject;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;

/**
 * State enters in response to an ElicitFileParcel
 * sent by the teradata server.
 * The purpose of this parcel is to instruct the
 * client to send the file over TCP/IP socket to the server.
 * 
 */
public class ElicitFileState extends SendState
{
    private String fileName = null;
    private TDPacketStream buffer;
    private boolean altHeader = false;
    private boolean eof = false;
    private ClientObject clientObject = null;

    public ElicitFileState(StatementController controller,
                                        String fileName)
    {
        super(controller);
        this.fileName = fileName;
    }

    /**
     * Responds to an Elicit File message by reading the requested
     * file and sending its data to the database.
     */
    public TDParcelState action() throws JDBCException
    {
        int len = 0;
        try
        {
            if (clientObject == null)
            {
                // Open the requested resource; if it is unavailable,
                // zero-length data is sent to the database.

                try
                {
                    clientObject = new ClientObject(fileName);  // read in the requested file
                }
                catch (JDBCException e)
                {
                    log.info("The Teradata JDBC Driver could not find resource " +
                            fileName + " requested by the database." +
                            " The Teradata JDBC Driver will send zero-length data to the database," +
                            " which should cause the database to return a 5602 error and abort the request.", e);
                }
                catch (IOException e)
                {
                    log.error("The Teradata JDBC Driver could not begin loading resource " +
                                                       fileName + " requested by the database." +
                                                       " The Teradata JDBC Driver will send zero-length data to the database," +
                                                       " which should cause the database to return a 5602 error and abort the request.", e);
                }

                // Always use the alternate header.
                altHeader();
            }
            // Build and send data read from the file in a request message.
            initPacket();

            buffer = packet.getBuffer();

            // Put the parcel flavor and then the file data (at position 56 or 60) into the packet stream.
            len = putMultiPartData() + putFileData();
            len += putLength(len); // write the parcel length at position 54

            //  Check status of the file transfer
            if (clientObject == null || clientObject.getEOF())
            {
                // If no more data is being sent, set this variable so that
                // the controller knows to move to the next state.
                len += putEndMultiPart();
                if (clientObject != null)
                    clientObject.close();
                eof = true;
            }
        }
        catch (IOException e)
        {
            if (clientObject != null)
            {
                try
                {
                    clientObject.close();
                }
                catch (Exception ex)
                {
                    log.debug("ElicitFileState: could not close resource " + fileName);
                }
            }
            return sendAbort(ErrorFactory.makeDriverJDBCException("TJ363", e.getMessage()));
        }
        packet.addToMsgLength(len);

        sendPacket();
        return returnToController();
    }

    //--------------------------------------------------------------
    // Action if event is arriving
    //--------------------------------------------------------------

    public TDParcelState action(Parcel parcel) throws JDBCException
    {
        return null;
    }

    /**
     * Initialize the packet object for a ServerRequest and return the packet
     * with the baseline fields set - the object is populated 
     * subsequently by other functions.
     */
    protected void initPacket() throws JDBCException
    {
        if (altHeader)
            super.initPacket(1048500);
        else
            super.initPacket(0x0000FE50);

        packet.setLANKind((byte)0x0D);
        packet.setClassType((byte)0x02);
        packet.setRequestNumber(controller.getSession().getCurrentRequestNum());
    }

    /**
     * Puts the multipart data parcel flavor (0x008C, or 0x808C with the
     * alternate header) into the buffer as the first parcel in the message.
     * 
     * @return The number of bytes written to the buffer
     */
    private int putMultiPartData()
    {
        if (altHeader)
            buffer.putShort((short)0x808C);
        else
            buffer.putShort((short)0x008C);
        return 2; // bytes written
    }

    /**
     * Puts the end multipart parcel (0x008D, or 0x808D with the alternate
     * header) into the buffer as the last parcel in the message.
     * 
     * @return The number of bytes written to the buffer
     */
    private int putEndMultiPart()
    {
        if (altHeader)
        {
            buffer.putShort((short)0x808D);
            buffer.putShort((short)0);
            buffer.putInt(8);           // 8 bytes in this parcel
            return 8;
        }
        else
        {
            buffer.putShort((short)0x008D);
            buffer.putShort((short)4);
            return 4;
        }
    }

    /**
     * Change the position of the write pointer to 56 OR 60 and read
     * data from the requested file into the buffer.
     * 
     * @return The number of bytes written into the buffer.
     * @throws IOException
     */
    private int putFileData() throws IOException
    {
        int len = 0;
        if (altHeader)
            buffer.position(60);
        else
            buffer.position(56);

        if( clientObject == null )
            len = 0;
        else
            len = clientObject.read( buffer, maxSize() );
            
        return len;
    }

    /**
     * Put the parcel length into the buffer at position 54 OR 56
     */
    private int putLength(int length)
    {
        //  6 bytes if alternate header is true, otherwise 2 bytes.
        if (altHeader)
        {
            buffer.putShort(54, (short)(0));
            buffer.putInt(56, length + 6);
            return 6;
        }
        else
        {
            buffer.putShort(54, (short)(length+2)); // 2 bytes
            return 2;
        }
    }

    // --------------------------------------------------------------
    // Return next state to the Controller
    // --------------------------------------------------------------

    protected TDParcelState returnToController()
    {
        StatementReceiveState compositeState = new StatementReceiveState(controller);

        if (!eof)
        {
            compositeState.setHistoricalState(new ReceiveElicitDataReceivedSubState(compositeState, this));
        }

        return compositeState;
    }

    // --------------------------------------------------------------
    // Unusual action methods
    // --------------------------------------------------------------

    /**
     *   Error while reading from the file.
     *   Send Abort message to database.
     */
    private TDParcelState sendAbort(JDBCException e) throws JDBCException
    {
        log.debug("ElicitFileState: Sending an Abort Message");
        StatementAbortState s = new StatementAbortState(controller);
        s.setUCAbort(true);
        controller.setStoredException(e);
        return s;
    }

    /**
     * Maximum number of file bytes read into a single message.
     * @return Max. size of the file data
     */
    private int maxSize()
    {
        return 64000;
    }

    private void altHeader()
    {
        altHeader = true;
    }
}
