package com.lanretro.monitor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Manages data of incoming and outgoing calls in the DB
 * 
 * 
 */
public final class CallDataTable extends DataTable
{
	/**
	 * This is the only helper closeDb closes. DataTable's dbHelper is never set for this table.
	 */
	private CallDataDbHelper callDbHelper = null;

	/**
	 * Public constructor. Use open or openReadable to read data and even update
	 * the DB
	 */
	public CallDataTable(Context context)
	{
		super(context);
	}

	/**
	 * Opens the database in read-only mode
	 */
	public CallDataTable openReadable()
	{
		return (CallDataTable) openDatabase(true);
	}

	/**
	 * Opens the database in non read-only mode
	 */
	public CallDataTable openWritable()
	{
		return (CallDataTable) openDatabase(false);
	}

	@Override
	protected String getTimeColumn()
	{
		return "calldate";
	}

	/**
	 * Closes the database if it was opened
	 */
	public void closeDb()
	{
		try
		{
			if (callDbHelper != null)
			{
				callDbHelper.close();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Adds the values in the DB
	 * 
	 * @param isNew
	 *            whether is a new call (never seen)
	 * @param number
	 *            phone number
	 * @param numberType
	 *            number type (i.e: mobile, work, etc)
	 * @param numberLabel
	 *            number label
	 * @param duration
	 *            call duration
	 * @param type
	 *            call type (incoming / outgoing)
	 * @param name
	 *            contact name, if exists
	 * @param callDate
	 *            call date
	 * @param isRoaming
	 *            whether the call was made in roaming conditions
	 * @return the inserted rowId
	 */
	public long insertCall(String isNew, String number, String numberType,
			String numberLabel, int duration, String type, String name,
			long callDate, int isRoaming)
	{
		ContentValues values = new ContentValues();

		values.put("new", isNew);
		values.put("number", number);
		values.put("numbertype", numberType);
		values.put("numberlabel", numberLabel);
		values.put("duration", duration);
		values.put("type", type);
		values.put("name", name);
		values.put("calldate", callDate);
		values.put("roam", isRoaming);

		return database.insert(getTableName(), null, values);

	}

	/**
	 * Whether is an existing call at the date specified by callFrom
	 * 
	 * @param callFrom
	 *            the call date to check
	 * @return whether there is an existing call at that date
	 */
	public boolean existsCallAt(long callFrom)
	{
		// Exact match on the millisecond call date.
		String where = "calldate" + "=" + callFrom;
		return super.exists(where);
	}

	/**
	 * Returns whether the phone is idle
	 * 
	 * @return true if no stored call ended before now
	 */
	public boolean isIdle()
	{
		// The two-second margin also counts calls that end just after now. A call's end is
		// calldate plus duration seconds in milliseconds. For example, calldate 10000 and duration
		// 30 end at 40000.
		long now = System.currentTimeMillis() + 2000;
		Cursor cursor = null;
		try
		{
			// end time of the call
			String hiddenColumn = "(calldate+1000*duration)";
			String where = hiddenColumn + "<" + now;

			String[] columns =
			{ hiddenColumn };
			String orderBy = hiddenColumn + " DESC";

			cursor = database.query(getTableName(), columns, where, null, null,
					null, orderBy);

			// Any matching row means a stored call has ended, so the result is false. True only
			// when no row matches.
			if (cursor != null && cursor.getCount() > 0)
			{
				return false;
			} else
			{
				return true;

			}
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

	}

	/**
	 * Returns the end time of the last call
	 * 
	 * @return the last call date
	 */
	public String getLastCallDate()
	{
		String date = "";
		long now = System.currentTimeMillis() + 2000;
		Cursor cursor = null;
		try
		{
			// end time of the call
			String hiddenColumn = "(calldate+1000*duration)";
			String where = hiddenColumn + "<" + now;

			String[] columns =
			{ hiddenColumn };
			String orderBy = hiddenColumn + " DESC";

			cursor = database.query(getTableName(), columns, where, null, null,
					null, orderBy);

			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// End time in milliseconds, as text. Empty string when no call qualifies.
				date = cursor.getString(0);

			}
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return date;
	}

	/**
	 * Bumps the types of every calls
	 */
	public void bumpAllTypes()
	{
		// Type 1 becomes 11. sumCallMinutes counts only type < 3, so bumped rows drop out of every
		// later sum.
		final String bumpUp = "update " + getTableName()
				+ " set " + "type" + "=("
				+ "type" + "+10)";

		database.execSQL(bumpUp);

	}

	/**
	 * Returns the seconds of calls by type (incoming / outgoing)
	 * 
	 * @param sinceThisTime
	 *            from this date
	 * @param untilThisTime
	 *            until this date
	 * @param isRoaming
	 *            whether to return roaming seconds
	 * @return the seconds of calls by type
	 */
	public long[] sumCallMinutes(long sinceThisTime, long untilThisTime,
			boolean isRoaming)
	{

		// untilThisTime is ignored unless it is later than sinceThisTime.
		String whereClause = "type<3 and (calldate+duration*1000)>=" + sinceThisTime;

		if (untilThisTime > sinceThisTime)
		{
			whereClause += " and  (calldate+duration*1000)<" + untilThisTime;
		}

		whereClause += " and " + "roam" + "="
				+ (isRoaming ? (1) : (0));

		// in minutes precision
		String secondsUp = "60*sum((duration+" + (60 - 1) + ")/60)";

		// Each call is rounded up to whole minutes before summing. 61 seconds gives (61+59)/60 =
		// 2, so 120 seconds. Index 0 holds type 1 and index 1 holds type 2.
		return super.sumUsageByType(whereClause, secondsUp,
				"type", new int[]
				{ 1, 2 });
	}

	/**
	 * Returns the db version
	 */
	@Override
	public int getDbVersion()
	{
		return 3;
	}

	@Override
	public String getDbName()
	{
		return "calldata";
	}

	@Override
	public String getTableName()
	{
		return "calldatatable";
	}


	@Override
	protected DataTable openDatabase(boolean readOnly)
	{

		// Version 3 here must equal getDbVersion; change both together.
		callDbHelper = new CallDataDbHelper(context,
				"calldata",
				3, getCreateSql());
		if (!readOnly)
		{
			database = callDbHelper.getWritableDatabase();
		} else
		{
			database = callDbHelper.getReadableDatabase();
		}
		return this;
	}


	@Override
	public String getCreateSql()
	{
		// roam is already in the create SQL, so new installs never need the ALTER.
		return "create table calldatatable (_id integer primary key autoincrement, new text, number text, numbertype text, numberlabel text, duration integer, type integer, name text, calldate integer, roam integer);";
	}
}
