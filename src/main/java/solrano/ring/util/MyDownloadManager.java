/*
 * Keeps the downloaded rings as a map persisted to a file and shared through a lazily created
 * single instance. Loading prefers the newer storage path and falls back to the older internal
 * one; it then drops entries whose audio file is gone and resets play fields. The list and map
 * helpers read that map through getInstance. saveToFile writes the map and clears the instance, so
 * the next getInstance rereads the file.
 */
package solrano.ring.util;

import android.util.Log;

import com.app.common.config.BasePath;
import com.app.common.utils.UObjectIO;
import com.app.download.bean.FileSeed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import solrano.ring.vo.PhoneRingInfoVO;

/**
 * 下载管理类，负责管理下载文件
 */
public class MyDownloadManager {
	private static MyDownloadManager myDownloadManager = null;

	private static final String ABSOLUTEPATH = (BasePath.getInternalPath()+ "downloadMap.dat");
	private static final String NEW_PATH = (BasePath.DATA_EXSTORAGE_PATH+ "downloadMap.dat");
	
	public Map<String, PhoneRingInfoVO> downloadMap = null;

	protected MyDownloadManager() {
		// 从文件中读取下载的内容
		downloadMap = readFromFile();
	}

	public static MyDownloadManager getInstance() {
		if (myDownloadManager == null) {
			myDownloadManager = new MyDownloadManager();
		}
		return myDownloadManager;
	}

	/**
	 * 保存当前的对象到文件中
	 */
	public synchronized void saveToFile() {
		// Writes always go to the newer storage path, so the older internal file is read only
		// while the newer one has never been written.
		UObjectIO.saveObject(downloadMap, NEW_PATH);
		myDownloadManager = null;
	}

	/**
	 * 从文件中读取对象
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, PhoneRingInfoVO> readFromFile() {
		Map<String, PhoneRingInfoVO> downloadMap = null;
		
		File file = new File(NEW_PATH);
		if (file.exists()) {
			downloadMap = (Map<String, PhoneRingInfoVO>) UObjectIO
			.readObject(NEW_PATH);
		} else {
			downloadMap = (Map<String, PhoneRingInfoVO>) UObjectIO
			.readObject(ABSOLUTEPATH);
		}
		
		if (downloadMap == null) {
			downloadMap = new HashMap<String, PhoneRingInfoVO>();
		}

		// Keys are collected first and removed after the loop, because removing from the map while
		// iterating its key set would break the iteration.
		List<String> deleteKeyList = new ArrayList<String>();
		Set<String> s = downloadMap.keySet();
		Iterator<String> i = s.iterator();
		while (i.hasNext()) {
			String key = i.next();
			PhoneRingInfoVO v = downloadMap.get(key);
			Log.v("myLog", "***********readFromFile()**************");
			Log.v("myLog", "key = " + key);
			Log.v("myLog", "v.getListViewTitle() = "
					+ v.getListViewTitle());
			Log.v("myLog", "v.getPlayState() = "
					+ v.getPlayState());
			Log.v("myLog", "********************************");
			// The expected path is the download folder, plus the list title, plus the suffix taken
			// from the download URL. A ring whose file no longer sits at that path is dropped from
			// the map.
			File file1 = new File(BasePath.DATA_EXSTORAGE_DOWN
					+ v.getListViewTitle()
					+ FileSeed.getSuffix(v.getDownloadUrl()));
			if (!file1.exists()) {
				// 文件已不存在，记下要删除的KEY
				deleteKeyList.add(key);
			}
			// Each entry, including ones already queued for removal, is reset to play state 1 with
			// zero secondary progress and no time.
			v.setPlayState(1);
			v.setSecondProgress(0);
			v.setTime(null);
		}
		for (int k = 0; k < deleteKeyList.size(); k++) {
			downloadMap.remove(deleteKeyList.get(k));
		}
		return downloadMap;
	}

	/**
	 * 获取没有下载完成的列表
	 */
	public static List<PhoneRingInfoVO> getNotFinishList() {
		List<PhoneRingInfoVO> list = new ArrayList<PhoneRingInfoVO>();
		Set<String> set = MyDownloadManager.getInstance().downloadMap.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			PhoneRingInfoVO priVo = MyDownloadManager.getInstance().downloadMap
					.get(key);
			// Entries without a FileSeed are left out of both this list and getFinishList. Among
			// the rest, this list takes every seed not in state 8, and getFinishList takes those
			// that are.
			if (priVo.getFileSeed() != null) {
				if (!priVo.getFileSeed().isState(8)) {
					list.add(priVo);
				}
			}
		}
		return list;
	}

	/**
	 * 获取已经下载完成的列表
	 */
	public static List<PhoneRingInfoVO> getFinishList() {
		List<PhoneRingInfoVO> list = new ArrayList<PhoneRingInfoVO>();
		Set<String> set = MyDownloadManager.getInstance().downloadMap.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			PhoneRingInfoVO priVo = MyDownloadManager.getInstance().downloadMap
					.get(key);
			if (priVo.getFileSeed() != null)
				if (priVo.getFileSeed().isState(8)) {
					list.add(priVo);
				}
		}
		return list;
	}

	/**
	 * 转换为以下载地址为键的FileSeed表
	 */
	public Map<String, FileSeed> convertMap() {
		Map<String, FileSeed> map = new HashMap<String, FileSeed>();
		Set<String> set = MyDownloadManager.getInstance().downloadMap.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			PhoneRingInfoVO priVo = MyDownloadManager.getInstance().downloadMap
					.get(key);
			if (priVo != null) {
				FileSeed fileSeed = priVo.getFileSeed();
				if (fileSeed != null) {
					// Keyed by the seed's URL, so two entries sharing a download URL collapse into
					// one, and the one iterated later wins.
					map.put(fileSeed.getURL(), fileSeed);
				}
			}
		}
		return map;
	}

}
