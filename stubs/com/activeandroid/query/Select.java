/*
 * Stand-in for ActiveAndroid's query builder (com.activeandroid.query.Select): new Select().from(C)
 * .where("Col = ?", value)[.orderBy("Col")].execute() / executeSingle(). Values are bound as SQLite
 * parameters, never put into the SQL text.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.ModelAccess;

import java.util.ArrayList;
import java.util.List;

public class Select {

	public From from(Class<? extends Model> type) {
		return new From(type);
	}

	/**
	 * This stub offers only where, orderBy, execute and executeSingle, whereas ActiveAndroid's
	 * From also has limit, offset, joins, groupBy and having.
	 */
	public static class From {
		private final Class<? extends Model> mType;
		private final StringBuilder mWhere = new StringBuilder();
		private final List<String> mArgs = new ArrayList<String>();
		private String mOrderBy;

		From(Class<? extends Model> type) {
			mType = type;
		}

		/** Adds a condition with "?" for each value; several where() calls must all hold. */
		public From where(String clause, Object... args) {
			if (mWhere.length() > 0) {
				mWhere.append(" AND ");
			}
			mWhere.append('(').append(clause).append(')');
			for (Object a : args) {
				mArgs.add(ModelAccess.arg(a));
			}
			return this;
		}

		public From orderBy(String orderBy) {
			mOrderBy = orderBy;
			return this;
		}

		@SuppressWarnings("unchecked")
		public <T extends Model> List<T> execute() {
			return (List<T>) ModelAccess.query(mType, where(), args(), mOrderBy, null);
		}

		/** The first row that matches, or null. */
		@SuppressWarnings("unchecked")
		public <T extends Model> T executeSingle() {
			List<? extends Model> rows = ModelAccess.query(mType, where(), args(), mOrderBy, "1");
			return rows.isEmpty() ? null : (T) rows.get(0);
		}

		private String where() {
			return mWhere.length() == 0 ? null : mWhere.toString();
		}

		private String[] args() {
			return mArgs.isEmpty() ? null : mArgs.toArray(new String[0]);
		}
	}
}
