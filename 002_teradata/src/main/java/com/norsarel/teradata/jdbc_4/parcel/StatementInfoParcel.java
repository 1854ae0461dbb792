package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * StatementInfoParcel extends PrepInfoXParcel and builds its PrepInfoItems
 * from the metadata items of the StatementInfo layout.
 *
 */
public class 
StatementInfoParcel extends PrepInfoXParcel {

	public 
	StatementInfoParcel(
			TDPacketStream buf, 
			String str_charset,
			Log log)
	throws SQLException 
	{
		super( buf, str_charset, log);
		
		/* 
		 * Parse the buffer according to the StatementInfo layout
		 */
		int bytes_left_in_parcel = bodyLength();
		
		/* Parse through the StatementInfo Parcel body to construct a List of MetadataItem objects.
		 * decrement bytes_left_in_parcel as processed.
		 */
		while(bytes_left_in_parcel > 0){
			MetadataItem item = createMetadataItem(buf);
			bytes_left_in_parcel-= (item.getHeaderLength() + item.getItemLength());
			
			/* Categorize the metadata items.
			 * Items with layout type 4 are not categorized.
			 */
			if(item.getItemLayoutType() != 0x0004){
				switch(item.getItemContentType()) {
				case 0x0001: //Parameter Marker
					listParameterMarkerMetadataItems.add(item);
					break;
				case 0x0002: //RS column
					listRSColumnMetadataItems.add(item);
					break;
				case 0x0003: //RS Summary
					listRSSummaryMetadataItems.add(item);
					break;
				case 0x0004: //AGK Column
					listAGKColumnMetadataItems.add(item);
					break;
				case 0x0005: //SP Parameter
					listSPParameterMetadataItems.add(item);
					break;
				case 0x0006: //SP Column
					listSPColumnMetadataItems.add(item);
					break;
				default:
					break;
				}			
			}
			
		}

		/*
		 * At this point we will create the corresponding PrepInfoItem[]
		 */
		
		/* 
		 * First, identify the appropriate MetadataItem list to base the PrepInfoItems on.
		 * Then for each of the metadata items in the list, construct a PrepInfoItem.
		 */
		ArrayList l_listMetadataItems = null;
		// order is important
		if(	listRSColumnMetadataItems != null && listRSColumnMetadataItems.size() > 0) {
			l_listMetadataItems = listRSColumnMetadataItems;
		} else if(listSPParameterMetadataItems != null && listSPParameterMetadataItems.size() > 0) {
			l_listMetadataItems = listSPParameterMetadataItems;
		} else if(listSPColumnMetadataItems != null && listSPColumnMetadataItems.size() > 0) {
			l_listMetadataItems = listSPColumnMetadataItems;
		} else if(listAGKColumnMetadataItems != null && listAGKColumnMetadataItems.size() > 0) {
			l_listMetadataItems = listAGKColumnMetadataItems;
		}
		
		ArrayList l_listPrepInfoItems = new ArrayList();
		if(l_listMetadataItems != null) {
			Iterator iter = l_listMetadataItems.iterator();
			while(iter.hasNext()) {
				// Every item in the chosen list is cast to LimitedContentMetadataItem. Items that
				// are also FullContentMetadataItem additionally supply extended info, name, format
				// and title.
				LimitedContentMetadataItem mdi = (LimitedContentMetadataItem) iter.next();
				
				// Data types whose parameter mode is 0x0001 produce no PrepInfoItem, so items can
				// be shorter than the metadata list.
				if(JDBC4Constants.getTDTypeParameterMode(mdi.getDataType()) != 0x0001) {
					PrepInfoItem item = createPrepInfoItem(log, mdi.getDataType(), decimalShift());
					l_listPrepInfoItems.add(item);
					item.setDataLen(mdi.getPrepInfoDataLength( decimalShift()));
					item.setCharSetName( str_charset );

					if(mdi instanceof FullContentMetadataItem){
						FullContentMetadataItem fmi = (FullContentMetadataItem) mdi; 
						item.setColumnExtInfo(fmi.getColumnExtInfo());
						item.setColumnName(fmi.getCustomerVisibleColumnName ());
						item.setColumnFormat(fmi.getFormat());
						item.setColumnTitle(fmi.getTitle());
					}
				}
			}
		}
		items = (PrepInfoItem[])l_listPrepInfoItems.toArray(new PrepInfoItem []{});
		
	}
	
	//
	// Methods
	//
	/* 
	 * Creates the proper MetadataItem object
	 * depending on the bytes in the buffer.
	 */
	private MetadataItem
	createMetadataItem(TDPacketStream buffer)
	throws SQLException
	{
		MetadataItem result = null;

		// access header information
		short contentType  = buffer.getShort();
		short layoutType   = buffer.getShort();
		short itemLength  = buffer.getShort();
		
		switch (layoutType)
		{
		case 0x0001: //FullContentMetadataItem
			result = new FullContentMetadataItem(contentType, layoutType, itemLength);
			break;
		case 0x0002: //LimitedContentMetadataItem
			result = new LimitedContentMetadataItem(contentType, layoutType, itemLength);
			break;
		default:
			result = new MetadataItem(contentType, layoutType, itemLength);
		}
		
		// read the item body
		result.readItemBody(buffer, charSetName);
		
		return result;
	}
	
	//
	// Accessor Methods
	//
	public ArrayList 
	getParameterMarkerMetadataItems() 
	{
		return listParameterMarkerMetadataItems;
	}

	public ArrayList 
	getRSColumnMetadataItems() 
	{
		return listRSColumnMetadataItems;
	}
	
	public ArrayList 
	getRSSummaryMetadataItems() 
	{
		return listRSSummaryMetadataItems;
	}
	
	public ArrayList 
	getAGKColumnMetadataItems() 
	{
		return listAGKColumnMetadataItems;
	}
	
	public ArrayList 
	getSPParameterMetadataItems() 
	{
		return listSPParameterMetadataItems;
	}
	
	public ArrayList 
	getSPColumnMetadataItems() 
	{
		return listSPColumnMetadataItems;
	}

	//
	// Attributes
	//
	//Keep a List of Metadata Items for each of the six types
	private ArrayList listParameterMarkerMetadataItems = new ArrayList();
	private ArrayList listRSColumnMetadataItems = new ArrayList();
	private ArrayList listRSSummaryMetadataItems = new ArrayList();
	private ArrayList listAGKColumnMetadataItems = new ArrayList();
	private ArrayList listSPParameterMetadataItems = new ArrayList();
	private ArrayList listSPColumnMetadataItems = new ArrayList();
	
	private static final String LINE_SEP = System.getProperty("line.separator");
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String 
	toString() 
	{
		StringBuffer result = new StringBuffer();
		result.append(LINE_SEP).append("*** StatementInfoParcel ***").append(LINE_SEP).append(LINE_SEP);
		
		ArrayList[] allItems = {
				listParameterMarkerMetadataItems,
				listRSColumnMetadataItems,
				listRSSummaryMetadataItems,
				listAGKColumnMetadataItems, 
				listSPParameterMetadataItems, 
				listSPColumnMetadataItems 
		};
		
		for(int i = 0; i < allItems.length; i++){
			result.append("*** Begin List with ").append(allItems[i].size()).append(" items ***").append(LINE_SEP).append(LINE_SEP);
			
			Iterator iter = allItems[i].iterator();
			while(iter.hasNext()){
				Object item = iter.next();
				result.append(((Object)item).toString()).append(LINE_SEP);
			}
			result.append("*** End of List ***").append(LINE_SEP).append(LINE_SEP);
		}
		return result.toString();
	}
}
