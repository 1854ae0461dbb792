/*
 * Holds the described metadata of one item (a numeric type code, a length, name, format, title and
 * character set details) and declares produce, through which a concrete subclass turns that item's
 * bytes in a TDPacketStream into a Java value. Callers fill the fields through the constructors
 * and setters before calling produce, because subclasses read their width and character set from
 * them. The character subclass reads getDataLen() characters in getCharSetName(), and the decimal
 * subclass splits the long length into precision and scale. The type-code constants place each
 * base code next to its nullable and parameter-mode variants at fixed offsets.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * Abstract only because of produce: a subclass supplies just the conversion from bytes and
 * inherits all of the metadata storage below.
 */
public abstract class PrepInfoItem {

		/**
		 * Type code returned by getDataType. The one-argument constructor leaves it at 0, the same
		 * value as TD_AMBIGUOUS.
		 */
		private short dataType;
		/**
		 * Kept as a long so large lengths are stored whole. getDataLen narrows it to int, while
		 * getLongDataLen returns it unchanged. The decimal subclass packs precision and scale into
		 * this one value.
		 */
		private long dataLen;
		/**
		 * Descriptive text for the item. None of the shown produce implementations read these, and
		 * each stays null until its setter runs.
		 */
		private String columnName;
		private String columnFormat;
		private String columnTitle;
		/**
		 * Single raw bytes stored and returned as given; this class does not interpret them.
		 */
		private byte columnExtInfo;
		private byte columnServerCharSet;
		
		/**
		 * Set only by the constructors and visible to subclasses.
		 */
		protected Log log;
	
		
		/**
		 * Zero is also what dataType holds when the one-argument constructor is used and
		 * setDataType is never called. The ambiguous subclass's produce throws TJ558 instead of
		 * reading anything.
		 */
		public static final short TD_AMBIGUOUS = 0;
		/**
		 * Large object codes come in steps from each base: +1 for nullable, +4 for deferred and +8
		 * for locator. So BLOB 400 gives 401, 404 and 408, and CLOB 416 follows the same steps.
		 */
		public static final short TD_BLOB = 400;
		public static final short TD_BLOB_NULLABLE = 401;
		public static final short TD_BLOB_DEFERRED = 404;
		public static final short TD_BLOB_DEFERRED_NULLABLE = 405;
		public static final short TD_BLOB_LOCATOR = 408;
		public static final short TD_BLOB_LOCATOR_NULLABLE = 409;
		public static final short TD_CLOB = 416;
		public static final short TD_CLOB_NULLABLE = 417;
		public static final short TD_CLOB_DEFERRED = 420;
		public static final short TD_CLOB_DEFERRED_NULLABLE = 421;
		public static final short TD_CLOB_LOCATOR = 424;
		public static final short TD_CLOB_LOCATOR_NULLABLE = 425;

		/**
		 * These parameter-mode LOB codes are declared int rather than short, unlike the rest. Each
		 * is its column code plus 500 for IN, 501 for IO and 502 for OUT, so locator 408 becomes
		 * 908, 909 and 910.
		 */
		public static final int TD_BLOB_IN_PARAM = 900;
		public static final int TD_BLOB_DEFERRED_IN_PARAM = 904;
		public static final int TD_BLOB_LOCATOR_IN_PARAM = 908;
		public static final int TD_CLOB_IN_PARAM = 916;
		public static final int TD_CLOB_DEFERRED_IN_PARAM = 920;
		public static final int TD_CLOB_LOCATOR_IN_PARAM = 924;
		public static final int TD_BLOB_OUT_PARAM = 902;
		public static final int TD_BLOB_DEFERRED_OUT_PARAM = 906;
		public static final int TD_BLOB_LOCATOR_OUT_PARAM = 910;
		public static final int TD_CLOB_OUT_PARAM = 918;
		public static final int TD_CLOB_DEFERRED_OUT_PARAM = 922;
		public static final int TD_CLOB_LOCATOR_OUT_PARAM = 926;
		public static final int TD_BLOB_IO_PARAM = 901;
		public static final int TD_BLOB_DEFERRED_IO_PARAM = 905;
		public static final int TD_BLOB_LOCATOR_IO_PARAM = 909;
		public static final int TD_CLOB_IO_PARAM = 917;
		public static final int TD_CLOB_DEFERRED_IO_PARAM = 921;
		public static final int TD_CLOB_LOCATOR_IO_PARAM = 925;

		/**
		 * Every column code here is even, and its NULLABLE twin is the code plus one, as in 448
		 * and 449.
		 */
		public static final short TD_VARCHAR = 448;
		public static final short TD_VARCHAR_NULLABLE = 449;
		public static final short TD_CHAR = 452;
		public static final short TD_CHAR_NULLABLE = 453;
	    public static final short TD_LONGVARCHAR = 456;
		public static final short TD_LONGVARCHAR_NULLABLE = 457;
		public static final short TD_VARGRAPHIC = 464;
		public static final short TD_VARGRAPHIC_NULLABLE = 465;
		public static final short TD_GRAPHIC = 468;
		public static final short TD_GRAPHIC_NULLABLE = 469;
		public static final short TD_LONGVARGRAPHIC = 472;
		public static final short TD_LONGVARGRAPHIC_NULLABLE = 473;
		public static final short TD_FLOAT = 480;
		public static final short TD_FLOAT_NULLABLE = 481;
		public static final short TD_DECIMAL = 484;
		public static final short TD_DECIMAL_NULLABLE = 485;
		public static final short TD_BIGINT = 600;
		public static final short TD_BIGINT_NULLABLE = 601;
		public static final short TD_INTEGER = 496;
		public static final short TD_INTEGER_NULLABLE = 497;
		public static final short TD_SMALLINT = 500;
		public static final short TD_SMALLINT_NULLABLE = 501;
		public static final short TD_DATE_INTEGER = 752;
		public static final short TD_DATE_INTEGER_NULLABLE = 753;
		public static final short TD_TIME = 760;
		public static final short TD_TIME_NULLABLE = 761;
		public static final short TD_TIMESTAMP = 764;
		public static final short TD_TIMESTAMP_NULLABLE = 765;
		public static final short TD_BYTEINT = 756;
		public static final short TD_BYTEINT_NULLABLE = 757;
		public static final short TD_VARBYTE = 688;
		public static final short TD_VARBYTE_NULLABLE = 689;
		public static final short TD_BYTE = 692;
		public static final short TD_BYTE_NULLABLE = 693;
		public static final short TD_LONGVARBYTE = 696;
		public static final short TD_LONGVARBYTE_NULLABLE = 697;

		/**
		 * IN parameter codes sit 500 above the matching column code: CHAR 452 gives 952 and BIGINT
		 * 600 gives 1100. The order of this block differs from the column block above, so match
		 * entries by name rather than by position.
		 */
		public static final short TD_CHAR_IN_PARAM = 952;
		public static final short TD_VARCHAR_IN_PARAM = 948;
		public static final short TD_LONGVARCHAR_IN_PARAM = 956;
		public static final short TD_BYTE_IN_PARAM = 1192;
		public static final short TD_VARBYTE_IN_PARAM = 1188;
		public static final short TD_LONGVARBYTE_IN_PARAM = 1196;
		public static final short TD_BYTEINT_IN_PARAM = 1256;
		public static final short TD_SMALLINT_IN_PARAM = 1000;
		public static final short TD_INTEGER_IN_PARAM = 996;
		public static final short TD_BIGINT_IN_PARAM = 1100;
		public static final short TD_FLOAT_IN_PARAM = 980;
		public static final short TD_DECIMAL_IN_PARAM = 984;
		public static final short TD_DATE_INTEGER_IN_PARAM = 1252;
		public static final short TD_TIME_IN_PARAM = 1260;
		public static final short TD_TIMESTAMP_IN_PARAM = 1264;
		public static final short TD_GRAPHIC_IN_PARAM = 968;
		public static final short TD_VARGRAPHIC_IN_PARAM = 964;
		public static final short TD_LONGVARGRAPHIC_IN_PARAM = 972;

		/**
		 * IO codes are the IN code plus one (952 to 953), and the OUT codes below are the IN code
		 * plus two (952 to 954).
		 */
		public static final short TD_CHAR_IO_PARAM = 953;
		public static final short TD_VARCHAR_IO_PARAM = 949;
		public static final short TD_LONGVARCHAR_IO_PARAM = 957;
		public static final short TD_BYTE_IO_PARAM = 1193;
		public static final short TD_VARBYTE_IO_PARAM = 1189;
		public static final short TD_LONGVARBYTE_IO_PARAM = 1197;
		public static final short TD_BYTEINT_IO_PARAM = 1257;
		public static final short TD_SMALLINT_IO_PARAM = 1001;
		public static final short TD_INTEGER_IO_PARAM = 997;
		public static final short TD_BIGINT_IO_PARAM = 1101;
		public static final short TD_FLOAT_IO_PARAM = 981;
		public static final short TD_DECIMAL_IO_PARAM = 985;
		public static final short TD_DATE_INTEGER_IO_PARAM = 1253;
		public static final short TD_TIME_IO_PARAM = 1261;
		public static final short TD_TIMESTAMP_IO_PARAM = 1265;
		public static final short TD_GRAPHIC_IO_PARAM = 969;
		public static final short TD_VARGRAPHIC_IO_PARAM = 965;
		public static final short TD_LONGVARGRAPHIC_IO_PARAM = 973;

		public static final short TD_CHAR_OUT_PARAM = 954;
		public static final short TD_VARCHAR_OUT_PARAM = 950;
		public static final short TD_LONGVARCHAR_OUT_PARAM = 958;
		public static final short TD_BYTE_OUT_PARAM = 1194;
		public static final short TD_VARBYTE_OUT_PARAM = 1190;
		public static final short TD_LONGVARBYTE_OUT_PARAM = 1198;
		public static final short TD_BYTEINT_OUT_PARAM = 1258;
		public static final short TD_SMALLINT_OUT_PARAM = 1002;
		public static final short TD_INTEGER_OUT_PARAM = 998;
		public static final short TD_BIGINT_OUT_PARAM = 1102;
		public static final short TD_FLOAT_OUT_PARAM = 982;
		public static final short TD_DECIMAL_OUT_PARAM = 986;
		public static final short TD_DATE_INTEGER_OUT_PARAM = 1254;
		public static final short TD_TIME_OUT_PARAM = 1262;
		public static final short TD_TIMESTAMP_OUT_PARAM = 1266;
		public static final short TD_GRAPHIC_OUT_PARAM = 970;
		public static final short TD_VARGRAPHIC_OUT_PARAM = 966;
		public static final short TD_LONGVARGRAPHIC_OUT_PARAM = 974;

		/**
		 * From here on, each kind declares all five codes together: base, nullable (+1), IN
		 * (+500), IO (+501) and OUT (+502). For example, STRUCT is 440, 441, 940, 941 and 942, and
		 * the largest value, 1326, still fits in a short.
		 */
		public static final short TD_STRUCT = 440;
		public static final short TD_STRUCT_NULLABLE = 441;
		public static final short TD_STRUCT_IN_PARAM = 940;
		public static final short TD_STRUCT_IO_PARAM = 941;
		public static final short TD_STRUCT_OUT_PARAM = 942;


		public static final short TD_DATE_ANSI = 748;
		public static final short TD_DATE_ANSI_NULLABLE = 749;
		public static final short TD_DATE_ANSI_IN_PARAM = 1248;
		public static final short TD_DATE_ANSI_IO_PARAM = 1249;
		public static final short TD_DATE_ANSI_OUT_PARAM = 1250;

		public static final short TD_TIME_TIMEZONE = 768;
		public static final short TD_TIME_TIMEZONE_NULLABLE = 769;
		public static final short TD_TIME_TIMEZONE_IN_PARAM = 1268;
		public static final short TD_TIME_TIMEZONE_IO_PARAM = 1269;
		public static final short TD_TIME_TIMEZONE_OUT_PARAM = 1270;

		public static final short TD_TIMESTAMP_TIMEZONE = 772;
		public static final short TD_TIMESTAMP_TIMEZONE_NULLABLE = 773;
		public static final short TD_TIMESTAMP_TIMEZONE_IN_PARAM = 1272;
		public static final short TD_TIMESTAMP_TIMEZONE_IO_PARAM = 1273;
		public static final short TD_TIMESTAMP_TIMEZONE_OUT_PARAM = 1274;

		public static final short TD_INTERVAL_YEAR = 776;
		public static final short TD_INTERVAL_YEAR_NULLABLE = 777;
		public static final short TD_INTERVAL_YEAR_IN_PARAM = 1276;
		public static final short TD_INTERVAL_YEAR_IO_PARAM = 1277;
		public static final short TD_INTERVAL_YEAR_OUT_PARAM = 1278;

		public static final short TD_INTERVAL_YEAR_TO_MONTH = 780;
		public static final short TD_INTERVAL_YEAR_TO_MONTH_NULLABLE = 781;
		public static final short TD_INTERVAL_YEAR_TO_MONTH_IN_PARAM = 1280;
		public static final short TD_INTERVAL_YEAR_TO_MONTH_IO_PARAM = 1281;
		public static final short TD_INTERVAL_YEAR_TO_MONTH_OUT_PARAM = 1282;

		public static final short TD_INTERVAL_MONTH = 784;
		public static final short TD_INTERVAL_MONTH_NULLABLE = 785;
		public static final short TD_INTERVAL_MONTH_IN_PARAM = 1284;
		public static final short TD_INTERVAL_MONTH_IO_PARAM = 1285;
		public static final short TD_INTERVAL_MONTH_OUT_PARAM = 1286;

		public static final short TD_INTERVAL_DAY = 788;
		public static final short TD_INTERVAL_DAY_NULLABLE = 789;
		public static final short TD_INTERVAL_DAY_IN_PARAM = 1288;
		public static final short TD_INTERVAL_DAY_IO_PARAM = 1289;
		public static final short TD_INTERVAL_DAY_OUT_PARAM = 1290;

		public static final short TD_INTERVAL_DAY_TO_HOUR = 792;
		public static final short TD_INTERVAL_DAY_TO_HOUR_NULLABLE = 793;
		public static final short TD_INTERVAL_DAY_TO_HOUR_IN_PARAM = 1292;
		public static final short TD_INTERVAL_DAY_TO_HOUR_IO_PARAM = 1293;
		public static final short TD_INTERVAL_DAY_TO_HOUR_OUT_PARAM = 1294;

		public static final short TD_INTERVAL_DAY_TO_MIN = 796;
		public static final short TD_INTERVAL_DAY_TO_MIN_NULLABLE = 797;
		public static final short TD_INTERVAL_DAY_TO_MIN_IN_PARAM = 1296;
		public static final short TD_INTERVAL_DAY_TO_MIN_IO_PARAM = 1297;
		public static final short TD_INTERVAL_DAY_TO_MIN_OUT_PARAM = 1298;

		public static final short TD_INTERVAL_DAY_TO_SEC = 800;
		public static final short TD_INTERVAL_DAY_TO_SEC_NULLABLE = 801;
		public static final short TD_INTERVAL_DAY_TO_SEC_IN_PARAM = 1300;
		public static final short TD_INTERVAL_DAY_TO_SEC_IO_PARAM = 1301;
		public static final short TD_INTERVAL_DAY_TO_SEC_OUT_PARAM = 1302;

		public static final short TD_INTERVAL_HOUR = 804;
		public static final short TD_INTERVAL_HOUR_NULLABLE = 805;
		public static final short TD_INTERVAL_HOUR_IN_PARAM = 1304;
		public static final short TD_INTERVAL_HOUR_IO_PARAM = 1305;
		public static final short TD_INTERVAL_HOUR_OUT_PARAM = 1306;

		public static final short TD_INTERVAL_HOUR_TO_MIN = 808;
		public static final short TD_INTERVAL_HOUR_TO_MIN_NULLABLE = 809;
		public static final short TD_INTERVAL_HOUR_TO_MIN_IN_PARAM = 1308;
		public static final short TD_INTERVAL_HOUR_TO_MIN_IO_PARAM = 1309;
		public static final short TD_INTERVAL_HOUR_TO_MIN_OUT_PARAM = 1310;

		public static final short TD_INTERVAL_HOUR_TO_SEC = 812;
		public static final short TD_INTERVAL_HOUR_TO_SEC_NULLABLE = 813;
		public static final short TD_INTERVAL_HOUR_TO_SEC_IN_PARAM = 1312;
		public static final short TD_INTERVAL_HOUR_TO_SEC_IO_PARAM = 1313;
		public static final short TD_INTERVAL_HOUR_TO_SEC_OUT_PARAM = 1314;

		public static final short TD_INTERVAL_MINUTE = 816;
		public static final short TD_INTERVAL_MINUTE_NULLABLE = 817;
		public static final short TD_INTERVAL_MINUTE_IN_PARAM = 1316;
		public static final short TD_INTERVAL_MINUTE_IO_PARAM = 1317;
		public static final short TD_INTERVAL_MINUTE_OUT_PARAM = 1318;

		public static final short TD_INTERVAL_MINUTE_TO_SEC = 820;
		public static final short TD_INTERVAL_MINUTE_TO_SEC_NULLABLE = 821;
		public static final short TD_INTERVAL_MINUTE_TO_SEC_IN_PARAM = 1320;
		public static final short TD_INTERVAL_MINUTE_TO_SEC_IO_PARAM = 1321;
		public static final short TD_INTERVAL_MINUTE_TO_SEC_OUT_PARAM = 1322;

		public static final short TD_INTERVAL_SECOND = 824;
		public static final short TD_INTERVAL_SECOND_NULLABLE = 825;
		public static final short TD_INTERVAL_SECOND_IN_PARAM = 1324;
		public static final short TD_INTERVAL_SECOND_IO_PARAM = 1325;
	    public static final short TD_INTERVAL_SECOND_OUT_PARAM = 1326;

	
		/**
		 * Character set name that the character subclass passes to ts.getString when it reads a
		 * value. It is separate from the byte in columnServerCharSet and stays null until
		 * setCharSetName runs.
		 */
		private String charSetName;


		/**
		 * Used by the shown subclasses. It fixes the type code up front, while the length and
		 * character set must still be set through the setters before produce depends on them.
		 */
		public PrepInfoItem(Log log, short dataType) {
			this.dataType = dataType;
			this.log = log;
		}

		/**
		 * Leaves dataType and dataLen at 0, so a caller using this form must call setDataType and
		 * setDataLen itself.
		 */
		public PrepInfoItem(Log log) {
			this.log = log;
		}

		public short getDataType() {
			return dataType;
		}

		public void setDataType(short dataType) {
			this.dataType = dataType;
		}

		/**
		 * Narrows the stored long to int by keeping its low 32 bits. A length above
		 * Integer.MAX_VALUE therefore wraps instead of failing: 4294967301 (2^32 + 5) comes back
		 * as 5. The character subclass reads this value and treats 0 as an empty string without
		 * touching the stream.
		 */
		public int getDataLen() {
			return (new Long(dataLen)).intValue();
		}

		/**
		 * The decimal subclass reads this form rather than getDataLen, so no bits are lost before
		 * it shifts out the precision.
		 */
		public long getLongDataLen() {
			return dataLen;
		}

		/**
		 * Subclasses may override this overload, and the decimal subclass does: it recomputes
		 * precision as dataLen >>> shiftBits and scale as the low seven bits. With shiftBits 8, a
		 * value of 2562 gives precision 10 and scale 2. An int argument also resolves here, since
		 * int widens to long.
		 */
		public void setDataLen(long dataLen) {
			this.dataLen = dataLen;
		}

		/**
		 * Chosen only when the argument's static type is byte or short. The value is
		 * sign-extended, so (short) 0x8000 stores -32768. The decimal subclass does not override
		 * this overload, so its cached precision and scale are not refreshed here, although its
		 * produce recomputes both from the stored length.
		 */
		public void setDataLen(short dataLen) {
			this.dataLen = dataLen;
		}

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public String getColumnFormat() {
			return columnFormat;
		}

		public void setColumnFormat(String columnFormat) {
			this.columnFormat = columnFormat;
		}

		public String getColumnTitle() {
			return this.columnTitle;
		}

		public void setColumnTitle(String columnTitle) {
			this.columnTitle = columnTitle;
		}

		/**
		 * Reads this item's value from ts at its current position. The fixed-width subclasses read
		 * their bytes before checking the boolean, so the stream advances by the same amount
		 * whether they return the value or null. The character subclass reads nothing when
		 * getDataLen() is 0, and the ambiguous subclass throws without reading.
		 */
		public abstract Object produce(TDPacketStream ts, boolean isNull) throws SQLException;

		public String getCharSetName() {
			return charSetName;
		}

		public void setCharSetName(String charSetName) {
			this.charSetName = charSetName;
		}

		public byte getColumnExtInfo() {
			return columnExtInfo;
		}

		public void setColumnExtInfo(byte columnExtInfo) {
			this.columnExtInfo = columnExtInfo;
		}

		public byte getColumnServerCharSet() {
			return columnServerCharSet;
		}

		public void setColumnServerCharSet(byte columnServerCharSet) {
			this.columnServerCharSet = columnServerCharSet;
		}
	}
