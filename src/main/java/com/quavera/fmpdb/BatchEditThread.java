/*
 * Runs an UPDATE statement as a background task by sending FileMaker -edit requests built from the
 * statement's url-encoded column=value pairs. Without a RECORDID condition it first runs a -find,
 * then edits each found record by its record ID, one request per record; with one it sends a
 * single edit that carries the WHERE criteria. Errors from single edits are chained into one
 * exception, and the edit count and error are stored with setRowCount and setError.
 */
package com.quavera.fmpdb;

import app.lexer.Identifier;
import app.lexer.UpdateStatement;
import app.lexer.WhereClause;

class BatchEditThread extends BackgroundTask {
	private RecordRequest request;

	BatchEditThread(RecordRequest parent) {
		request = parent;
	}

	public void run() {
		try {
			UpdateStatement u = (UpdateStatement) request.getRequest();
			WhereClause whereClause = u.getWhere();
			StringBuffer query = new StringBuffer();
			FMPException err = null;
			int updates = 0;

			// A record ID of 0 adds no -recid, so the buffer ends with an empty "-edit=" value.
			FmpRequest.appendCommonParams(query, u.getTable().getKey(), u
					.getLayout() != null ? u.getLayout().getKey() : null, 0,
					"-edit");

			// Columns and values are paired by their shared 1-based index; a null value still
			// sends the key with an empty value, as "&name=".
			for (int i = 1, q = u.getColumnCount(); i <= q; i++) {
				String key = u.getColumn(i).getKey();
				String val = u.getValue(i).getUnquotedValue();

				query.append('&');
				query.append(FmpRequest.urlEncode(key));
				query.append('=');
				if (val != null) {
					query.append(FmpRequest.urlEncode(val));
				}
			}

			// use record ID if possible
			if (whereClause == null
					|| whereClause.findCondition(Identifier.RECORDID) == null) {
				StringBuffer findQuery = new StringBuffer();

				FmpRequest.appendCommonParams(findQuery, u.getTable().getKey(),
						null, 0, "-find");
				findQuery.append("&-field={nofields}");
				if (whereClause != null) {
					findQuery.append(FmQueryBuilder.buildCriteria(whereClause));
				}

				FmpRequest findCmd = new FmpRequest(request.getConnection(),
						findQuery.toString());

				// The whole found set comes in one page: edits that change a criteria field would
				// shift a later page's -skip past unedited records.
				findCmd.setLimit(0);

				FmpResultSource found = findCmd.executeForResult();

				query.append("&-recid=");
				// The prefix is built once and ends in "&-recid=", so each edit only appends the
				// found record's ID.
				String prefix = query.toString();

				// edit each found record by its record ID
				for (int i = 1, q = found.getTotalRowCount(); i <= q; i++) {
					// After a cancel, no further records are edited, and USER_CANCELED is chained
					// after any earlier errors.
					if (isInterrupted()) {
						FMPException abort = new FMPException(FMPError.USER_CANCELED);
						if (err == null) {
							err = abort;
						} else {
							err.appendError(abort);
						}
						break;
					}
					try {
						found.moveToRow(i);
						executeRequest(request, new StringBuffer()
								.append(prefix).append(found.getRecordId())
								.toString(), null);
						updates++;
					} catch (FMPException pex) {
						if (err == null) {
							err = pex;
						} else {
							err.appendError(pex);
						}
					}
				}
			} else {
				// The WHERE clause already holds the record ID, so its criteria go straight onto
				// the edit and the count is fixed at 1.
				query.append(FmQueryBuilder.buildCriteria(whereClause));
				executeRequest(request, query.toString(), null);
				updates = 1;
			}

			setRowCount(updates);
			setError(err);
		} catch (FMPException pex) {
			setError(pex);
		}
	}
}
