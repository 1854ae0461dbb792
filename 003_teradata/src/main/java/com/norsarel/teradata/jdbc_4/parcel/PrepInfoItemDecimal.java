package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * <p>
 * Reference to decimal numeric parameter.
 */
public class PrepInfoItemDecimal extends PrepInfoItem {

	private int shiftBits;
	private int precision;
	private int scale;

	/**
	 * Creates a reference to decimal numeric parameter. <br>
	 *
	 * @param log
	 *            Logger used for debugging.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemDecimal(Log log, short dataType, int shiftBits) {
		super(log, dataType);
		this.shiftBits = shiftBits;
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		BigDecimal returnVal = null;
		BigInteger javaBigInt = null;
		Long javaLong = null;

		// Get precision and scale.
		long what = getLongDataLen();
		// Precision sits above shiftBits and scale in the low 7 bits, so scale ranges from 0 to
		// 127. With shiftBits 8, 0x0A02 gives precision 10 and scale 2.
		precision = (int) (what >>> this.shiftBits);
		scale = (int) (what & 0x7fL);

		// The width of the stored value depends on the precision.
		if (precision <= 2) { // get 1 byte value
			byte jbyteval = ts.get();
			javaLong = new Long(jbyteval);
		}

		else if (precision <= 4) {
			short jshortval = 0;
			jshortval = ts.getShort(); // 2 byte value
			javaLong = new Long(jshortval);
		}

		else if (precision <= 9) { // get 4 byte value
			javaLong = new Long(ts.getInt());
		}

		else if (precision <= 18) { // get 8 byte value
			javaLong = new Long(ts.getLong());
		}

		else if (precision <= 38) { // get 16 byte value

			javaBigInt = ts.get16ByteBigInteger();
		}

		else { // too long a precision
			throw ErrorFactory.makeDriverJDBCException("TJ373", precision);
		}

		if (javaBigInt == null) {
			// The stored integer is unscaled, so 12345 with scale 2 becomes 123.45.
			BigDecimal myDecimal = BigDecimal.valueOf(javaLong.longValue(), scale);

			returnVal = (asText) ? null : myDecimal;
		} else {
			BigDecimal myDecimal = new BigDecimal(javaBigInt, scale);

			returnVal = (asText) ? null : myDecimal;
		}

		return returnVal;
	}

	public int getScale() {
		return scale;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Keeps precision and scale in step with dataLen, so getPrecision and getScale are valid
	 * before produce is called.
	 */
	public void setDataLen(long dataLen) {
		super.setDataLen(dataLen);
		this.precision = (int) (dataLen >>> this.shiftBits);
		this.scale = (int) (dataLen & 0x7fL);
	}


}
