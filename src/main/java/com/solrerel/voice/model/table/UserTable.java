/*
 * Holds the SQL names and statements for one SQLite table, tb_user, whose rows carry both a user's
 * profile fields and friend-relationship fields such as application, agreement, deletion and
 * blacklist columns. Each column has a name constant for building queries and an index constant
 * giving its position in CREATE_TABLE. A cursor over a query that returns all columns in declared
 * order can therefore be read by position. DROP_TABLE and CREATE_TABLE are meant to run in that
 * order to rebuild the table from scratch.
 */
package com.solrerel.voice.model.table;

/**
 * 
 * 用户表结构
 * 
 */
public class UserTable {
	public static final String TB_NAME = "tb_user";

	/**
	 * Column names are plain strings concatenated into SQL. Renaming one here changes the schema
	 * and every query built from the constant, but not a table already created on a device.
	 */
	public static final String COL_UID = "uid";
	public static final String COL_NMID = "nmId";
	public static final String COL_PHONENUM = "phoneNum";
	public static final String COL_NICKNAME = "nickName";
	public static final String COL_SIGNATURE = "signature";
	public static final String COL_ICON = "icon";
	public static final String COL_LETTER = "letter";
	public static final String COL_GENDER = "gender";
	public static final String COL_SEACHSET = "seachSet";
	public static final String COL_FRIENDSET = "friendSet";
	public static final String COL_STATE = "state";
	public static final String COL_ONLINESTATE = "onlineState";
	public static final String COL_REGTIME = "regTime";
	public static final String COL_LASTLOGINTIME = "lastLoginTime";
	public static final String COL_AVATAR = "avatar";
	public static final String COL_UFID = "ufId";
	public static final String COL_USERID = "userId";
	public static final String COL_FRIENDUSERID = "friendUserId";
	public static final String COL_ALIASNAME = "aliasName";
	public static final String COL_FROMTYPE = "fromType";
	public static final String COL_FROMGROUPID = "fromGroupId";
	public static final String COL_APPLYINFO = "applyInfo";
	public static final String COL_APPLYTIME = "applyTime";
	public static final String COL_AGREETIME = "agreeTime";
	public static final String COL_REJECTTIME = "rejectTime";
	public static final String COL_DELTIME = "delTime";
	/**
	 * Spelled with a lowercase s, unlike the camel-case names around it. SQLite compares column
	 * names without regard to case, and no other column here differs from it only in case.
	 */
	public static final String COL_FRIENDSTATE = "friendstate";
	public static final String COL_APPLYTYPE = "applyType";
	public static final String COL_BLACK2FRIEND = "black2Friend";
	public static final String COL_BLACK2USER = "black2User";
	public static final String COL_TOPSET = "topSet";
	public static final String COL_MSGTIPSET = "msgTipSet";
	public static final String COL_BLE_AUTO_PLAY = "bleAutoPlay";
	public static final String COL_PHONE_AUTO_PLAY = "phoneAutoPlay";
	
	/**
	 * Each index equals the column's position in CREATE_TABLE, from uid at 0 to phoneAutoPlay at
	 * 33, 34 columns in all. They only hold for a result whose columns come in that order, such as
	 * select * on this table. Inserting a column in the middle of CREATE_TABLE means renumbering
	 * every later index.
	 */
	public static final int COL_UID_INDEX = 0;
	public static final int COL_NMID_INDEX = 1;
	public static final int COL_PHONENUM_INDEX = 2;
	public static final int COL_NICKNAME_INDEX = 3;
	public static final int COL_SIGNATURE_INDEX = 4;
	public static final int COL_ICON_INDEX = 5;
	public static final int COL_LETTER_INDEX = 6;
	public static final int COL_GENDER_INDEX = 7;
	public static final int COL_SEACHSET_INDEX = 8;
	public static final int COL_FRIENDSET_INDEX = 9;
	public static final int COL_STATE_INDEX = 10;
	public static final int COL_ONLINESTATE_INDEX = 11;
	public static final int COL_REGTIME_INDEX = 12;
	public static final int COL_LASTLOGINTIME_INDEX = 13;
	public static final int COL_AVATAR_INDEX = 14;
	public static final int COL_UFID_INDEX = 15;
	public static final int COL_USERID_INDEX = 16;
	public static final int COL_FRIENDUSERID_INDEX = 17;
	public static final int COL_ALIASNAME_INDEX = 18;
	public static final int COL_FROMTYPE_INDEX = 19;
	public static final int COL_FROMGROUPID_INDEX = 20;
	public static final int COL_APPLYINFO_INDEX = 21;
	public static final int COL_APPLYTIME_INDEX = 22;
	public static final int COL_AGREETIME_INDEX = 23;
	public static final int COL_REJECTTIME_INDEX = 24;
	public static final int COL_DELTIME_INDEX = 25;
	public static final int COL_FRIENDSTATE_INDEX = 26;
	public static final int COL_APPLYTYPE_INDEX = 27;
	public static final int COL_BLACK2FRIEND_INDEX = 28;
	public static final int COL_BLACK2USER_INDEX = 29;
	public static final int COL_TOPSET_INDEX = 30;
	public static final int COL_MSGTIPSET_INDEX = 31;
	public static final int COL_BLE_AUTO_PLAY_INDEX = 32;
	public static final int COL_PHONE_AUTO_PLAY_INDEX = 33;
	
	
	
	/**
	 * The if exists clause lets this run without an error when the table is missing.
	 */
	public static final String DROP_TABLE = "drop table if exists " + TB_NAME + ";";
	/**
	 * Uses plain create table without if not exists, so SQLite raises an error if tb_user already
	 * exists; run DROP_TABLE first when rebuilding. uid is an integer primary key, which SQLite
	 * makes the rowid, so an insert without uid gets the next id assigned. bleAutoPlay defaults to
	 * 1 when an insert omits it, while phoneAutoPlay has no default and is left null.
	 */
	public static final String CREATE_TABLE = "create table " + TB_NAME + " (" + 
			COL_UID + " integer primary key," + 
			COL_NMID + " text," + 
			COL_PHONENUM + " text," +
			COL_NICKNAME + " text," +
			COL_SIGNATURE + " text," +
			COL_ICON + " text," + 
			COL_LETTER + " text," + 
			COL_GENDER + " integer," + 
			COL_SEACHSET + " integer," + 
			COL_FRIENDSET + " integer," + 
			COL_STATE + " integer," +
			COL_ONLINESTATE + " integer," + 
			COL_REGTIME + " integer," +
			COL_LASTLOGINTIME + " integer," + 
			COL_AVATAR + " text,"+
			COL_UFID + " integer,"+
			COL_USERID + " integer,"+
			COL_FRIENDUSERID + " integer,"+
			COL_ALIASNAME + " text,"+
			COL_FROMTYPE + " integer,"+
			COL_FROMGROUPID + " text,"+
			COL_APPLYINFO + " text,"+
			COL_APPLYTIME + " integer,"+
			COL_AGREETIME + " integer,"+
			COL_REJECTTIME + " integer,"+
			COL_DELTIME + " integer,"+
			COL_FRIENDSTATE + " integer,"+
			COL_APPLYTYPE + " integer,"+
			COL_BLACK2FRIEND + " integer,"+
			COL_BLACK2USER + " integer,"+
			COL_TOPSET + " integer,"+
			COL_MSGTIPSET + " integer,"+
			COL_BLE_AUTO_PLAY + " integer default 1,"+
			COL_PHONE_AUTO_PLAY + " integer"+
			");"; 
}
