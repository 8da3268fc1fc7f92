package com.lanretro.monitor.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanretro.monitor.utils.MonitorUtils;

import java.util.Calendar;

/**
 * Manages a specific table in the data database
 * 
 * 
 */
public abstract class DataTable
{
	protected TableDbHelper dbHelper = null;
	protected Context context = null;
	protected SQLiteDatabase database = null;

	/**
	 * null turns clearOlderThan into a no-op that returns 0.
	 */
	protected String getTimeColumn()
	{
		return null;
	}

	public final int clearOlderThan(int months)
	{
		int affectedRows = 0;

		if (MonitorUtils.isEmpty(getTimeColumn()))
		{
			return 0;
		}
		Log.d("HouseKeeper", "Clearing data older than " + months + " months for table:"
				+ getTableName());

		Calendar calendar = Calendar.getInstance();// just one calendar needed
		// The cutoff is the first of the month, moved back by months, keeping the current time of
		// day. On 20 May with months 2, rows before 1 March at that time are deleted.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// here, add to negative, and the diff is used to subtract
		calendar.add(Calendar.MONTH, months * (-1));

		try
		{
			long timeBefore = calendar.getTimeInMillis();
			affectedRows = database.delete(getTableName(), getTimeColumn() + "<"
					+ timeBefore, null);
			Log.d("HouseKeeper", affectedRows + " records cleared!");
		} catch (Exception e)
		{
			// -1 tells failure apart from zero deleted rows.
			affectedRows = -1;
			e.printStackTrace();

		}

		return affectedRows;
	}

	/**
	 * Returns whether a row matching a WHERE clause exists
	 * 
	 * @param selectClause
	 *            WHERE clause
	 * 
	 * @return whether the row exists
	 */
	public final boolean exists(String selectClause)
	{
		boolean rowExists = false;
		Cursor cursor = null;
		try
		{
			cursor = database.query(getTableName(), new String[]
			{ "_id" }, selectClause, null, null, null,
					null);
		} finally
		{
			// If the query throws, the exception propagates. A row exists only when the cursor has
			// a first row.
			if (cursor != null)
			{
				rowExists = cursor.moveToFirst();
				cursor.close();
			}
		}
		return rowExists;
	}

	/**
	 * Removes all rows
	 */
	public final void clearAll()
	{
		database.execSQL("delete from " + getTableName());
	}

	/**
	 * Opens the database
	 * 
	 * @param readOnly
	 *            whether open the DB in readOnly mode
	 */
	protected DataTable openDatabase(boolean readOnly)
	{

		// TableDbHelper's upgrade drops and recreates the table, so a version bump loses the data.
		String dbName = getDbName();
		dbHelper = new TableDbHelper(context, dbName, getDbVersion(),
				getCreateSql());
		if (!readOnly)
		{
			database = dbHelper.getWritableDatabase();
		} else
		{
			database = dbHelper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Returns the summed usage of each type
	 * 
	 * @param selectClause
	 *            date line clause as WHERE clause
	 * @param usageField
	 *            column name of the usage
	 * @param groupField
	 *            column of the type.
	 * @param typeList
	 *            array of grouping type
	 * @return the usage by type
	 */
	public final long[] sumUsageByType(String selectClause, String usageField,
			String groupField, int[] typeList)
	{

		long[] sumUsageByTypesArray = new long[typeList.length];

		Cursor cursor = null;
		try
		{

			String[] columns =
			{ usageField, groupField };
			// There is one row per groupField value. usageField must therefore be an aggregate.
			// Types not in typeList are skipped, and listed types with no rows stay 0.
			cursor = database.query(getTableName(), columns, selectClause,
					null, groupField, null, groupField);
			while (cursor.moveToNext())
			{
				long endType = cursor.getLong(0);
				long type = cursor.getLong(1);

				for (int i = 0; i < sumUsageByTypesArray.length; i++)
				{
					Log.v("NetHelper Usage","Connection TYPE: " + type
								+ "TYPES_ARRAY_VALUE: " + typeList[i]);
					Log.v("NetHelper Usage" ,"Data USAGE VALUE:  " + endType);
					if (type == typeList[i])
					{

						sumUsageByTypesArray[i] += endType;
						
						break;
					}
				}

			}

		} catch (Exception e)
		{
			// Errors are only printed, so the sums collected so far are returned.
			e.printStackTrace();
		} finally
		{

			if (cursor != null && !cursor.isClosed())
			{
				try
				{
					cursor.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return sumUsageByTypesArray;
	}

	/**
	 * Performs the vacuum to compress the database file. Do this if a lot of
	 * data has been removed
	 */
	public final void vacuum()
	{
		try
		{
			if (database != null)
			{
				// The checkpoint moves write-ahead-log content into the main file before VACUUM
				// rebuilds it. Failures are only printed.
				database.execSQL("PRAGMA  wal_checkpoint(FULL);");
				database.execSQL("VACUUM");
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new DataTable instance, but does not open it
	 * 
	 * @param context
	 */
	protected DataTable(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * Returns the database name
	 * 
	 * @return the db name
	 */
	public abstract String getDbName();

	/**
	 * Returns the table name
	 */
	public abstract String getTableName();

	/**
	 * Returns the version
	 */
	public abstract int getDbVersion();

	/**
	 * Returns the SQL to create the table
	 */
	public abstract String getCreateSql();
}
