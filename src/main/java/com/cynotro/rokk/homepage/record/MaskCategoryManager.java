/*
 * Keeps one shared, lazily created list of mask categories: a local downloaded-masks category
 * first, a local edit entry last, and server categories spliced between them after a successful
 * fetch. Callers get the list through loadCategories, which reports it at once and may report it
 * again when the network reply arrives. Callers read or replace a category's masks by ID through
 * case-insensitive linear scans. Both the list and each category's mask list are handed out as
 * live references, so changes made by callers show up here.
 */
package com.cynotro.rokk.homepage.record;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskCategoryInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.protocol.HttpGetMaskCategoryList;

import java.util.ArrayList;
import java.util.List;

public class MaskCategoryManager {
	/**
	 * Category IDs are compared with equalsIgnoreCase in every lookup below.
	 */
	public static final String LOCAL_LOADED_CATEGORY_ID = "90000";
	public static final String CATEGORY_ID_TYPE_ONE = "10000";
	public static final String CATEGORY_ID_TYPE_TWO = "20000";
	public static final String CATEGORY_ID_TYPE_THREE = "30000";
	public static final String LOCAL_EDIT_CATEGORY_ID = "88888888";

    public static final String FACE_SHAPE_TITLE = "faceshape";

	private List<MaskCategoryInfo> mCategories;

	private MaskCategoryManager() {
		mCategories = addLocalCategories(new ArrayList<MaskCategoryInfo>());

		setCategoryMaskInfos(LOCAL_LOADED_CATEGORY_ID, MaskManager.getInstance().getMaskList());
	}

	private static MaskCategoryManager sInstance = null;
	
	public static MaskCategoryManager getInstance() {
		if (sInstance == null) {
			synchronized (MaskCategoryManager.class) {
				if (sInstance == null) {
					sInstance = new MaskCategoryManager();
				}
			}
		}
		return sInstance;
	}

	// puts the downloaded-masks category first and the edit entry last
	private List<MaskCategoryInfo> addLocalCategories(List<MaskCategoryInfo> list) {
		MaskCategoryInfo loadedMasks = new MaskCategoryInfo();
		loadedMasks.categoryID = LOCAL_LOADED_CATEGORY_ID;
		loadedMasks.title = "local_loaded";
		// iconUrl holds the mipmap resource id as decimal text, not a URL.
		loadedMasks.iconUrl = String.valueOf(R.mipmap.mask_my);
		loadedMasks.maskInfoList = MaskManager.getInstance().getMaskList();
		list.add(0, loadedMasks);

		MaskCategoryInfo editMasks = new MaskCategoryInfo();
		editMasks.categoryID = LOCAL_EDIT_CATEGORY_ID;
		editMasks.title = "local_edit";
		editMasks.iconUrl = String.valueOf(R.mipmap.mask_edit);
		editMasks.maskInfoList = new ArrayList<>();
		list.add(editMasks);
		return list;
	}

	/**
	 * Returns the matching category's own list, not a copy; an unknown or null ID yields a fresh
	 * empty list rather than null.
	 */
	public List<MaskInfo> getMaskInfos(String categoryId) {
		for (MaskCategoryInfo maskCategoryInfo : mCategories) {
			if (maskCategoryInfo.categoryID.equalsIgnoreCase(categoryId)) {
				return maskCategoryInfo.maskInfoList;
			}
		}
		return new ArrayList<>();
	}

	public void loadCategories(final CategoriesCallback callback) {
		// Reports the current list synchronously before any fetch, so the callback can fire twice:
		// once now and once on success.
		callback.onCategoriesLoaded(mCategories);

		Logger.logDebug("mMaskCateList.size()=" + mCategories.size());
		// A fetch starts while the list has at most three entries, which includes the initial two
		// local entries.
		if (mCategories.size() <= 3) {
			HttpGetMaskCategoryList getCategoryList = new HttpGetMaskCategoryList();
			getCategoryList.execute(new HttpGetMaskCategoryList.MaskCategoryListRequest(), new ResponseListener<HttpGetMaskCategoryList.ResultData>() {
				@Override
				public void onBizError(int rtn, String data) {
					Logger.logDebug("rtn=" + rtn + "; data=" + data);
				}

				@Override
				public void onSuccess(HttpGetMaskCategoryList.ResultData resultData) {
					Logger.logDebug("data=" + resultData.categoryInfoList);
					// Only a list still holding just the two local entries is extended. Replies
					// are inserted at index 1, so [loaded, edit] plus [A, B] becomes [loaded, A,
					// B, edit]. With one server category already present (size 3), a fetch still
					// runs but its reply only re-reports the list.
					if (mCategories.size() <= 2)
						mCategories.addAll(1, resultData.categoryInfoList);
					callback.onCategoriesLoaded(mCategories);
				}

				@Override
				public void onHttpError(int errorCode, String errorData) {
					// Business and HTTP errors are only logged; the callback is not called a
					// second time.
					Logger.logDebug("errorCode=" + errorCode + "; data=" + errorData);
				}
			});
		}
	}

	/**
	 * Replaces the list of the first matching category only; an unknown ID changes nothing.
	 */
	public void setCategoryMaskInfos(String categoryId, List<MaskInfo> maskInfoList) {
		for (MaskCategoryInfo maskCategoryInfo : mCategories) {
			if (maskCategoryInfo.categoryID.equalsIgnoreCase(categoryId)) {
				maskCategoryInfo.maskInfoList = maskInfoList;
				break;
			}
		}
	}

	public static interface CategoriesCallback {
		void onCategoriesLoaded(List<MaskCategoryInfo> categoryInfoList);
	}

    /**
     * Returns 2 when the matching category's title is "faceshape" in any case, otherwise 0. This
     * includes no match, since title stays null and equalsIgnoreCase(null) is false.
     */
    public int getCategoryKind(String categoryID) {
        String title = null;

        for (MaskCategoryInfo maskCategoryInfo : mCategories) {
            if (maskCategoryInfo.categoryID.equalsIgnoreCase(categoryID)) {
                title = maskCategoryInfo.title;
                break;
            }
        }

        if (FACE_SHAPE_TITLE.equalsIgnoreCase(title)) {
            return 2;
        } else {
            return 0;
        }
    }

}
