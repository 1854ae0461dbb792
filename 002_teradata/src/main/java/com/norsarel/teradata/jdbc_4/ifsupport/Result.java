package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * The outcome of one statement of a request: an update count (type 1), a result set (type 2), or
 * an update count together with the result set of its generated keys (type 3).
 */
public class Result {
   private int type;
   private int updateCount = -1;
   private ResultSet resultSet;

   public Result(ResultSet resultSet) {
      type = 2;
      this.resultSet = resultSet;
   }

   public Result(int updateCount) {
      type = 1;
      this.updateCount = updateCount;
   }

   public Result(int updateCount, ResultSet resultSet) {
      type = 3;
      this.updateCount = updateCount;
      this.resultSet = resultSet;
   }

   public int getType() {
      return type;
   }

   /**
    * @return the result set, or null for a plain update count
    */
   public ResultSet getResultSet() {
      return resultSet;
   }

   /**
    * @throws JDBCException TJ389 if this result is only a result set
    */
   public int getUpDateCount() throws JDBCException {
      if (type == 2) {
         throw ErrorFactory.makeDriverJDBCException("TJ389");
      }
      return updateCount;
   }

   public String toString() {
      return "Result(type=" + type + " count=" + updateCount + " rs=" + resultSet + ")";
   }
}
