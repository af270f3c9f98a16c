/*
 * Orders feed cells newest first, by behotTime for sortType 0 or repinTime for sortType 1; any
 * other sortType falls back to behotTime.
 */
package com.ss.android.application.article.article;

import java.util.Comparator;

public class ArticleComparator implements Comparator {

	private int sortType;

	public int compare(Object l, Object r) {
		return compareCells((CellRef) l, (CellRef) r);
	}

	public ArticleComparator(int type) {
		sortType = type;
	}

	public int compareCells(CellRef left, CellRef right) {
		long lv = 0l;
		long rv = 0l;
		lv = left.behotTime;
		rv = right.behotTime;
		switch (sortType) {
			case 0:
				lv = left.behotTime;
				rv = right.behotTime;
				break;

			case 1:
				lv = left.repinTime;
				rv = right.repinTime;
				break;
			default:
				break;
		}
		// Descending order: lv 200 against rv 100 returns -1, so the left cell sorts first. Only
		// sortType 0 breaks ties, through compareArticles.
		if (lv > rv) {
			return -1;
		} else if (lv == rv) {
			if (sortType == 0) {
				return compareArticles(left, right);
			}
			return 0;
		} else if (lv < rv) {
			return 1;
		}
		return 0;
	}

	// behotTime相同时：hasGroupId的在前，都有时按groupId降序、rank升序
	private int compareArticles(CellRef lhs, CellRef rhs) {
		if (!lhs.hasGroupId() && rhs.hasGroupId()) {
			return 1;
		} else if (lhs.hasGroupId() && !rhs.hasGroupId()) {
			return -1;
		} else if (lhs.hasGroupId() || rhs.hasGroupId()) {
			if (lhs.groupId > rhs.groupId) {
				return -1;
			} else if (lhs.groupId < rhs.groupId) {
				return 1;
			} else if (lhs.rank > rhs.rank) {
				return 1;
			} else if (lhs.rank < rhs.rank) {
				return -1;
			} else {
				return 0;
			}
		}
		return 0;
	}
}
