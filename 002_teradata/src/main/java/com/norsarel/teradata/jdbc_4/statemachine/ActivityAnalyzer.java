package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;

/**
 * Analyze the activity type that is returned in the SuccessParcel to determine if the statement
 * returned a translatable result set.
 */
public class ActivityAnalyzer
{

    /**
     * If the statement will return a result set in the form of an openResponse and more data
     * indicator parcel, return true.
     * 
     * @param activityType the activity type reported by the SuccessParcel
     * @return true if RESULTSET or DATA reply follows OpenRsp and MoreDataInd, false otherwise
     */
    public static boolean resultSetExpected(int activityType)
    {

        boolean returnVal = false;

        // Each listed activity type falls through to the shared assignment. Any other value,
        // negative ones included, leaves the result false.
        switch (activityType)
        {
        case 1:
        case 40:
        case 49:
        case 50:
        case 51:
        case 105:
        case 122:
        case 176:
            returnVal = true;
        default:

        }

        return returnVal;
    }

    /**
     * Returns true only for activity types 2, 3 and 5. Every other value returns false.
     */
    public static boolean update(int activityType)
    {
        boolean returnVal = false;

        switch (activityType)
        {
        case 2:
        case 3:
        case 5:
            returnVal = true;
        default:

        }

        return returnVal;
    }

    /**
     * Accepts the ActivityType and attempts to determine if the additional reply parcels will be
     * statement info parcels.
     * 
     * @param activityType the activity type reported by the SuccessParcel
     * @return true if the reply will be a statement info continuation result set.
     */
    public static boolean dynamicResultSet(int activityType)
    {
        // Only 176 qualifies. It is also in the resultSetExpected list, so such a statement counts
        // as returning a result set as well.
        if (activityType == 176)
            return true;
        return false;
    }

    /**
     * Determines whether the activity type carries output parameters.
     * 
     * @param activityType the activity type reported by the SuccessParcel
     * @return true if the activity type is 105
     */
    public static boolean outParamResultSet(int activityType)
    {

        switch (activityType)
        {
        // 105 is also in resultSetExpected, so an out-parameter reply is treated as a result set
        // too.
        case 105:
            return true;
        default:
        }
        return false;
    }

    public static boolean isHUTConfig(int activityType)
    {
        switch (activityType)
        {
        // 40 is also in resultSetExpected, so this reply counts as a result set as well.
        case 40:
            return true;
        default:
        }
        return false;
    }

    /**
     * Checks whether the SuccessParcel reports a DBCCONS session partition.
     * 
     * @param successParcel the parcel to examine
     * @return true if the activity type is 29 with an activity count of 1 and no fields
     */
    public static boolean isDBCCONSpartition(SuccessParcel successParcel)
    {
        switch (successParcel.getActivityType())
        {
        case 29:
            // Both conditions must hold. Type 29 with any other activity count, or with fields,
            // returns false.
            if (successParcel.getActivityCount() == 1 && successParcel.getFieldCount() == 0)
                return true;
            break;

        default:
        }

        return false;
    }

    public static boolean isInsert(int activityType)
    {
        switch (activityType)
        {
        // Type 2 is also one of the update types, so every insert also satisfies update().
        case 2:
            return true;
        default:
        }
        return false;
    }
}
