package cn.brirovia.puzzlebox.sdk.api;

import android.provider.BaseColumns;

/**
 * Column names and positions for the user info rows read from the puzzle box provider.
 */
public class UserInfoColumns implements BaseColumns{
	
    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
        
    public static final String USERID = "userId";
    public static final String NICKNAME = "nickName";
    public static final String AUTOKEY = "autoKey";

    /**
     * The order here must match the index constants below, since rows are read by position.
     */
    public static final String[] QUERY_COLUMNS = { _ID, USERID, NICKNAME, AUTOKEY };
    
    /**
     * The index of the row id
     */
    public static final int _ID_INDEX = 0;
    /**
     * The index of user id
     */
    public static final int USER_ID_INDEX = 1;
    /**
     * The index of user nick name
     */
    public static final int NICKNAME_INDEX = 2;
    /**
     * The index of user autokey
     */
    public static final int AUTO_KEY_INDEX = 3;
}
