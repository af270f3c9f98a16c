/*
 * Static helpers that prepare feed cell lists. resolveArticles points article cells at shared
 * cached Article objects. mergeLists combines an old and a new page, dropping duplicate cell ids
 * and superseded reposts. selectTopArticles picks unread articles for a top section. Several of
 * these change the lists they are given.
 */
package com.ss.android.application.article.article;

import com.ss.android.utils.kit.cache.ArticleCache;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 对Cell列表的处理：解析文章、合并去重、选取顶部文章。
 */
public class ArticleListUtils {

	/**
	 * 解析Cell列表，非文章Cell直接保留，文章Cell使用全局缓存中的文章
	 * @param cache  全局文章缓存
	 * @param cells  Cell数组
	 * @return 解析后的Cell数组
	 */
	public static List<CellRef> resolveArticles(ArticleCache<String, Article> cache, List<CellRef> cells) {
		List<CellRef> articles = new ArrayList<CellRef>();
		if (cells == null || cells.isEmpty()) {
			return articles;
		}
		for (CellRef cell : cells) {
			if (!cell.isArticleCell()) {
				articles.add(cell);
			} else if (cell.cellType == CellRef.TYPE_ARTICLE) {
				String packId = cell.article.getItemKey();
				Article cacheArticle = cache.get(packId);
				if (cacheArticle != null && cacheArticle != cell.article) {
					//使用全局缓存文章
					cacheArticle.copyFrom(cell.article); //保持引用不变
					// The new CellRef carries the cached Article, and mergeInto then copies the
					// remaining cell fields over from the incoming cell.
					CellRef articleRef = new CellRef(cell.category, cell.categoryConfigMark, cell.behotTime, cacheArticle);
					mergeInto(articleRef, cell);
					articles.add(articleRef);
				} else {
					//新文章，放入全局缓存
					cache.put(packId, cell.article);
					articles.add(cell);
				}
			}
		}

		return articles;
	}

	private static void mergeInto(CellRef dstData, CellRef srcData) {
		CellRef.copyFrom(dstData, srcData);
	}

	public static List<CellRef> merge(List<CellRef> oldCells, List<CellRef> newCells) {
		return mergeLists(oldCells, newCells, true);
	}

	public static List<CellRef> mergeLists(List<CellRef> oldCells, List<CellRef> newCells, boolean append) {
		List<CellRef> cells = new ArrayList<CellRef>();
		if (newCells == null) {
			// A null newCells yields an empty list; a null oldCells returns newCells itself rather
			// than a copy.
			cells = cells;
		} else if (oldCells == null) {
			cells = newCells;
		} else {
			// 去除重复数据
			HashMap<String, CellRef> uuids = new HashMap<String, CellRef>();
			List<CellRef> first;
			List<CellRef> second;
			if (append) {
				first = oldCells;
				second = newCells;
			} else {
				first = newCells;
				second = oldCells;
			}
			for (CellRef ref : first) {
				// 是repost时，删除另一列表中groupId相同且behotTime不同的Cell
				if (ref.isRepost()) {
					// Removes cells from the caller's second list in place.
					Iterator<CellRef> iterator = second.iterator();
					while (iterator.hasNext()) {
						CellRef existRef = iterator.next();
						if (existRef.groupId == ref.groupId && existRef.behotTime != ref.behotTime){
							iterator.remove();
						}
					}
				}
			}
			// Deduplicates the first list in place, keeping the earliest cell for each non-empty
			// id.
			Iterator<CellRef> it = first.iterator();
			while (it.hasNext()) {
				CellRef cell = it.next();
				if (!StringUtils.isEmpty(cell.cellId)) { //uuid为空的保留
					if (!uuids.containsKey(cell.cellId)) {
						uuids.put(cell.cellId, cell);
					} else {
						it.remove();
					}
				}
			}
			// The result holds only second-list cells whose id is empty or not yet seen; cells
			// from the first list are never added.
			for (CellRef cell : second) {
				String uuid = cell.cellId;
				if (!StringUtils.isEmpty(uuid) && uuids != null) { //uuid为空的直接放入list
					if (!uuids.containsKey(uuid)) {
						uuids.put(uuid, cell);
						cells.add(cell);
					}
				} else {
					cells.add(cell);
				}
			}
			// When appending, old ids [a,b] and new [b,c] return [c]. Otherwise old [a,b] and new
			// [b,c] leave oldCells as [a] and return newCells, [b,c].
			if (!append) {
				oldCells.clear();
				oldCells.addAll(cells);
				cells = newCells;
			}
		}
		return cells;
	}

	public static boolean isVideoType(int type) {
		return type == Article.DETAIL_LOCAL_VIDEO || type == Article.DETAIL_H5_VIDEO;
	}

	/**
	 * 从列表中选取最多5个阅读状态不为2的文章做顶部文章，
	 * 有中图的displayMode设为1，否则设为2
	 * @return 顶部文章
	 */
	public static List<CellRef> selectTopArticles(List<CellRef> mDataList, int MAX_TOP_HOLE_COUNT) {
		List<CellRef> tops = new ArrayList<CellRef>();
		int topCount = 0;
		for (int i = 0; i < mDataList.size(); i++) {
			CellRef cellRef = mDataList.get(i);
			Article item = cellRef.article;
			// The loop stops after five picks; cells with no article or an already-read article
			// are skipped.
			if (item != null && Article.getDetailStatus(item) != Article.STATUS_HAS_READ) {
				if (item.mMiddleImage != null) {
					cellRef.displayMode = 1;
				} else {
					cellRef.displayMode = 2;
				}
				tops.add(cellRef);
				topCount++;
				if (topCount >= 5)
					break;
			}

		}
		return tops;
	}
}
