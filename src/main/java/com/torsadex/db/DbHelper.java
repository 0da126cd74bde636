/*
 * Wraps one FinalDb database behind a lazily created singleton. The private constructor opens it
 * once under a fixed name at version 1, and every method forwards to it. Bulk saves and full reads
 * can run on an AsyncTask. Its callback gets onStart on the main thread before the work, and
 * onResult with the list after it.
 */
package com.torsadex.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.torsadex.db.sqlite.FinalDb;
import com.meldatro.doctor.andr.app.KApplication;

import java.util.List;

public class DbHelper {

	static String dbName = "driverdb_doctor201503";
	static {
		dbName += "userID+00320";
	}
	final int DB_VERSION = 1;
	private static FinalDb db;
	private static DbHelper helper;

	/**
	 * Reads KApplication.context at the first getInstance call, so that context must be set by
	 * then.
	 */
	private DbHelper() {
		db = FinalDb.create(KApplication.context, dbName, DB_VERSION, null);
	}

	public static synchronized DbHelper getInstance() {
		if (helper == null) {
			helper = new DbHelper();
		}
		return helper;
	}

	public void save(Object entity) {
		db.save(entity);
	}

	/**
	 * A null or empty list starts no task. Otherwise the rows are saved one by one off the main
	 * thread, and no callback reports when the saving ends.
	 */
	public void saveAllWithTask(final List<?> entity) {
		if (null != entity && !entity.isEmpty()) {
			MyAsyncTask asyncTask = new MyAsyncTask(null, new Executer() {

				@Override
				public List<?> doInBack() {

					for (Object object : entity) {
						db.save(object);
					}
					return null;
				}
			});
			asyncTask.execute();
		}
	}

	public void update(Object object) {
		db.update(object);
	}

	public void update(Object object, String where) {
		db.update(object, where);
	}

	public List<?> getAll(Class<?> clazz) {
		return db.findAll(clazz);
	}

	public <T> List<T> findList(Class<T> clazz, String strWhere, String orderBy) {
		return db.findAllByWhere(clazz, strWhere, orderBy);
	}

	/**
	 * callBack may be null; MyAsyncTask then skips both onStart and onResult.
	 */
	public void getAllWithTask(final Class<?> clazz,

	AsyncTaskCallBack callBack) {
		MyAsyncTask asyncTask = new MyAsyncTask(callBack, new Executer() {

			@Override
			public List<?> doInBack() {
				return db.findAll(clazz);
			}
		});
		asyncTask.execute();
	}

	public void delete(Object entity) {
		db.delete(entity);
	}

	/**
	 * Drops the entity's whole table instead of deleting its rows.
	 */
	public void deleteAll(Class<?> o) {
		db.dropTable(o);
	}

	/**
	 * Ignores both version numbers and drops the whole database.
	 */
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		db.dropDb();
	}

	public static abstract class AsyncTaskCallBack<T> {

		protected void onStart() {

		}

		protected abstract void onResult(List<T> result);

	}

	interface Executer {
		List<?> doInBack();
	}

	class MyAsyncTask extends AsyncTask<Class<?>, Void, List<?>> {

		Executer mExecuter;
		AsyncTaskCallBack mCallBack;

		public MyAsyncTask(AsyncTaskCallBack callBack, Executer executer) {

			mExecuter = executer;
			mCallBack = callBack;
		}

		@Override
		protected List<?> doInBackground(Class<?>... cls) {
			return mExecuter.doInBack();
		}

		@Override
		protected void onPostExecute(List<?> result) {
			super.onPostExecute(result);
			if (null != mCallBack)
				mCallBack.onResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (null != mCallBack)
				mCallBack.onStart();
			super.onPreExecute();
		}

	}

}
