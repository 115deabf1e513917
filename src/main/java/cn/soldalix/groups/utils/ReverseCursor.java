/*
 * Presents a cursor's rows in reverse order through the typed getters. Each getter moves the
 * wrapped cursor to the mirrored row, reads the column, then moves back. Navigation is not
 * overridden, so getPosition and the move methods still count from the front.
 */
package cn.soldalix.groups.utils;

import android.database.Cursor;
import android.database.CursorWrapper;

public class ReverseCursor extends CursorWrapper {

	public ReverseCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		moveToReversedPosition();
		byte[] ret = super.getBlob(columnIndex);
		restorePosition();
		return ret;
	}

	@Override
	public double getDouble(int columnIndex) {
		moveToReversedPosition();
		double ret = super.getDouble(columnIndex);
		restorePosition();
		return ret;
	}

	@Override
	public int getInt(int columnIndex) {
		moveToReversedPosition();
		int ret = super.getInt(columnIndex);
		restorePosition();
		return ret;
	}

	@Override
	public long getLong(int columnIndex) {
		moveToReversedPosition();
		long ret = super.getLong(columnIndex);
		restorePosition();
		return ret;
	}

	@Override
	public short getShort(int columnIndex) {
		moveToReversedPosition();
		short ret = super.getShort(columnIndex);
		restorePosition();
		return ret;
	}

	@Override
	public String getString(int columnIndex) {
		moveToReversedPosition();
		String ret = super.getString(columnIndex);
		restorePosition();
		return ret;
	}

	private void moveToReversedPosition() {
		int p = getPosition();
		// Mirror of p within the row count. For example, with 5 rows position 1 maps to 3, and
		// position 2 maps to itself, so no move is made.
		int q = getCount() - p - 1;
		if (q != p) {
			moveToPosition(q);
		}
	}

	private void restorePosition() {
		// Mirroring twice returns the original position, so the same step undoes the move.
		moveToReversedPosition();
	}
}
