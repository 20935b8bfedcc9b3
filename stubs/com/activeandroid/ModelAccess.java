/* Part of the ActiveAndroid stand-in (see Model): lets the query builder in com.activeandroid.query read rows. */
package com.activeandroid;

import java.util.List;

/**
 * ActiveAndroid has no such class; it only hands Model's package-private query and arg to the
 * query package.
 */
public final class ModelAccess {
	private ModelAccess() {
	}

	public static <T extends Model> List<T> query(Class<T> type, String where, String[] args, String orderBy,
			String limit) {
		return Model.query(type, where, args, orderBy, limit);
	}

	public static String arg(Object value) {
		return Model.arg(value);
	}
}
